/*
 * Stores and reads all of the game's saved progress, settings and item state in shared preferences
 * through static methods that take a Context and use the inherited getSettings and getEditor. Most
 * values sit under a constant prefix with a character, stage, item or slot id appended, so one
 * family of keys covers any number of ids. Each setter commits on its own, so a method that calls
 * several setters writes several separate commits rather than one atomic update. The room layout
 * stores item creation times in numbered slots, and each item's fields are kept under keys built
 * from that creation time, so the slot methods and the item-data methods must be used together. It
 * also holds static game tables, such as base hit points, area names and stamina, and attack by
 * character level.
 */
package com.norreto.game.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.Time;
import android.util.Log;

import com.norreto.busho.R;
import com.norreto.game.db.csv.CharCSV;
import com.norreto.game.db.data.ItemData;
import com.norreto.lib.db.PrefBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * 全体を通して利用するshaed preferenceの保存、取得はここを通して行う
 * 
 */
public final class PrefDAO extends PrefBase {

	/**
	 * Private prefixes are reached only through this class's own getters and setters. An id or
	 * slot number is appended to most of them to form the full key, for example SAVED_ITEM + "3"
	 * for item 3.
	 */
	private static final String SAVED_ITEM = "SAVED_ITEM";
	private static final String SAVED_ITEM_COUNT = "SAVED_ITEM_COUNT";
	private static final String SAVED_LAST_CUSTOMER_APPER = "SAVED_LAST_CUSTOMER_APPER";
	private static final String SHOW_ZUKAN_ITEM = "SHOW_ZUKAN_ITEM";
	private static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
	private static final String SAVED_SHOP_ITEM = "SAVED_SHOP_ITEM";
	private static final String MYROOM_DATA = "MYROOM_DATA";
	private static final String ITEM_DATA = "ITEM_DATA";
	private static final String MONEY = "Money";

	/**
	 * Public keys are meant for the generic getValueWithKey, getLongWithKey and setValueWithKey
	 * methods. Callers must read each key with the same int or long type it was written with.
	 */
	public static final String SAVED_KEY_LAST_STAMINA_RECOVER_TIME = "SAVED_KEY_LAST_STAMINA_RECOVER_TIME";
	public static final String SAVED_KEY_LAST_ADD_OX_TIME = "SAVED_KEY_LAST_ADD_OX_TIME";
	public static final String SAVED_KEY_PUZZE_GAUGE_SPEED = "SAVED_KEY_PUZZE_GAUGE_SPEED";
	public static final String SAVED_KEY_OX_MAX = "SAVED_KEY_OX_MAX";
	public static final String SAVED_KEY_CURRENT_OX = "SAVED_KEY_CURRENT_OX";

	public static final String SAVED_KEY_CURRENT_ATK_POINT = "SAVED_KEY_CURRENT_ATK_POINT";
	public static final String SAVED_KEY_GUN_LV = "SAVED_KEY_GUN_LV";
	public static final String SAVED_KEY_REVIEWD = "SAVED_KEY_REVIEWD";
	public static final String SAVED_KEY_BASE_LV = "SAVED_KEY_BASE_LV";

	public static final String SAVED_KEY_CURRENT_CAN_GO_STAGE_ID = "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID";

	public static final String SAVED_KEY_ATK_COUNT_LEFT = "SAVED_KEY_ATK_COUNT_LEFT";

	public static final String SAVED_KEY_ITEM_DISPLAY_COUNT_MAX = "SAVED_KEY_ITEM_DISPLAY_COUNT_MAX";

	private static final String SAVED_KEY_CHARA_LV = "SAVED_KEY_CHARA_LV";

	private static final String SOUND_ENABLED = "SOUND_ENABLED";

	public static final String SAVED_KEY_HUNTING_ITEM_ID = "SAVED_KEY_HUNTING_ITEM_ID";
	public static final String SAVED_KEY_SENSUI_DEPTH_MAX = "SAVED_KEY_SENSUI_DEPTH_MAX";

	public static final String SAVED_KEY_CURRENT_FUEL = "SAVED_KEY_CURRENT_FUEL";
	public static final String SAVED_KEY_CURRENT_STAMINA = "SAVED_KEY_CURRENT_STAMINA";
	public static final String SAVED_KEY_STAMINA_MAX = "SAVED_KEY_STAMINA_MAX";
	public static final String SAVED_KEY_IS_SP_STAGE = "SAVED_KEY_IS_SP_STAGE";
	public static final String SAVED_KEY_LOGIN_COUNT = "SAVED_KEY_LOGIN_COUNT";
	public static final String SAVED_KEY_LAUNCH_COUNT = "SAVED_KEY_LAUNCH_COUNT";
	
	public static final String KEY_SAVED_DAY_STRING = "KEY_SAVED_DAY_STRING";
	public static final String SAVED_KEY_CURRENT_STAGE_ID = "SAVED_KEY_CURRENT_STAGE_ID";

	public static final String SAVED_KEY_IS_STAGE_CLEAR = "SAVED_KEY_IS_STAGE_CLEAR";
	public static final String SAVED_KEY_IS_STAGE_CHALLENGED = "SAVED_KEY_IS_STAGE_CHALLENGED";
	public static final String SAVED_KEY_PARTY_IDS = "SAVED_KEY_PARTY_IDS";
	public static final String SAVED_KEY_ITEM_HP_LEFT = "SAVED_KEY_ITEM_HP_LEFT";
	public static final String SAVED_KEY_CURRENT_STAGE_WIN = "SAVED_KEY_CURRENT_STAGE_WIN";
	
	public static final String SAVED_INIT_APPDATA = "SAVED_INIT_APPDATA";


	// アイテム保存系
	public static void initAppData(Context c) {
		// Writes the starting state for a new save: money, three level-1 characters that are owned
		// and listed in the picture book, a starting party, stage 1 unlocked, and resource
		// defaults for the gauges and limits. Each call commits on its own, so a failure partway
		// leaves only the earlier values written.
		final Resources res = c.getResources();
		// お金
		setMoney(c, (res.getInteger(R.integer.DEFAULT_MONEY)));
		// キャラレベル
		setCharaLv(c, 1, 1);
		setCharaLv(c, 2, 1);
		setCharaLv(c, 3, 1);
		// キャラ保持状況
		setSavedItem(c, 1, true);
		setSavedItem(c, 2, true);
		setSavedItem(c, 3, true);
		// キャラ図鑑保持状況
		setShowZukanItem(c, 1, true);
		setShowZukanItem(c, 2, true);
		setShowZukanItem(c, 3, true);
		// ゲーム開始メンバ
		ArrayList<Integer> savedCharaIds = new ArrayList<Integer>();
		savedCharaIds.add(1);
		savedCharaIds.add(2);
		savedCharaIds.add(3);
		// The party always has five slots, and 0 marks an empty slot, so this party is characters
		// 1, 2 and 3 with two slots free.
		savedCharaIds.add(0);
		savedCharaIds.add(0);
		setPartyIds(c, savedCharaIds);
		// ステージ
		setValueWithKey(c, SAVED_KEY_CURRENT_CAN_GO_STAGE_ID, 1);

		// 酸素制限
		setValueWithKey(c, SAVED_KEY_OX_MAX,
				res.getInteger(R.integer.DEFAULT_OX_MAX));
		// Current oxygen starts full, equal to the maximum written just above.
		setValueWithKey(c,
				SAVED_KEY_CURRENT_OX,
				res.getInteger(R.integer.DEFAULT_OX_MAX));

		// 潜水最大深さ
		setValueWithKey(c, SAVED_KEY_SENSUI_DEPTH_MAX,
				res.getInteger(R.integer.DEFAULT_SENSUI_DEPTH_MAX));
		// パズルゲージスピード
		setValueWithKey(c, SAVED_KEY_PUZZE_GAUGE_SPEED,
				res.getInteger(R.integer.DEFAULT_PUZZLE_GAUGE_SPEED));
		// 所持限界数
		setValueWithKey(c, SAVED_KEY_ITEM_DISPLAY_COUNT_MAX,
				res.getInteger(R.integer.DEFAULT_ITEM_DISPLAY_COUNT_MAX));
		// お客が最後に来た時間
		setLastCustomerAppearTime(c,
				new Date().getTime() - c.getResources().getInteger(R.integer.MY_ROOM_APPEAR_SPAN));
		// 基地レベル
		setValueWithKey(c, SAVED_KEY_BASE_LV,
				res.getInteger(R.integer.DEFAULT_BASE_LV));
		
		// 攻撃力
		setValueWithKey(c,SAVED_KEY_CURRENT_ATK_POINT,
				res.getInteger(R.integer.DEFAULT_ATK_POINT));
		// 攻撃スキル
		setValueWithKey(c, SAVED_KEY_GUN_LV, 0);
		// スタミナ
		setValueWithKey(c,SAVED_KEY_CURRENT_STAMINA, res.getInteger(R.integer.DEFAULT_STAMINA));
		// Stamina starts full: current and maximum both take the same DEFAULT_STAMINA resource.
		setValueWithKey(c,SAVED_KEY_STAMINA_MAX, res.getInteger(R.integer.DEFAULT_STAMINA));
	}
	
	
	/** 日付変更線を超えているかどうかを判定する */
	public static boolean isNewDay(Context c){
		// いまの時間を取得
		Time today = new Time("Asia/Tokyo");
		// Tokyo time is used, so the day changes at midnight Japan time whatever the device's time
		// zone.
		today.setToNow();
		// Month and day are zero padded, so no two days share a string: 2024-1-11 gives
		// "20240111" and 2024-11-1 "20241101". The saved default "19000101" never matches today,
		// so the first call always reports a new day.
		String nowDateString = today.year + ""
									+ String.format("%02d", today.month + 1)
									+ String.format("%02d", today.monthDay);
		// 保存されている日時を取得
		String savedDayString = getSettings(c).getString(KEY_SAVED_DAY_STRING, "19000101");
		Log.v("TEST", nowDateString + "   vs  半藏" + savedDayString);
		// 同じならfalse
		if(nowDateString.equalsIgnoreCase(savedDayString)){
			return false;
		}
		// 違うなら日付を保存してtrue
		getEditor(c).putString(KEY_SAVED_DAY_STRING, nowDateString).commit();
		return true;
	}
	
	
	
	/** 4時間につき1回spステージ解放 */
	public static boolean canGoSp() {
		// いまの時間を取得
		Time today = new Time("Asia/Tokyo");
		today.setToNow();
		// True for the whole hour whose hour of day is a multiple of four, for example 08:00 to
		// 08:59 Tokyo time, giving six one-hour windows a day.
		return (today.hour == 0 ||  today.hour == 4 ||  today.hour == 8 ||  today.hour == 12 ||  today.hour == 16 ||  today.hour == 20);
	}
	
	
	public static int getFriendBaseHp(Context c){
		// Reads base level as an int. Levels 1 to 7 map to the table below. Any other value,
		// including 0 when the key was never set, keeps the 1000 default.
		int baseLv = getValueWithKey(c, SAVED_KEY_BASE_LV);
		int hp = 1000;
		switch(baseLv){
		case 1:
			hp = 1000;
			break;
		case 2:
			hp = 3000;
			break;
		case 3:
			hp = 5000;
			break;
		case 4:
			hp = 10000;
			break;
		case 5:
			hp = 30000;
			break;
		case 6:
			hp = 50000;
			break;
		case 7:
			hp = 99999;
			break;
		}
		return hp;
	}
	public static ArrayList<Integer> getPartyIds(Context c) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			final String key = SAVED_KEY_PARTY_IDS + String.valueOf(i);
			// Always returns exactly five entries in slot order. A slot never written reads as 0,
			// the empty marker.
			final int _id = getSettings(c).getInt(key, 0);
			ids.add(_id);
		}
		return ids;
	}

	public static void setPartyIds(Context c, ArrayList<Integer> setIds) {
		for (int i = 0; i < 5; i++) {
			// setIds must hold at least five elements or get throws IndexOutOfBoundsException.
			// Elements after the fifth are ignored, and each slot is committed separately.
			final int setId = setIds.get(i);
			final String key = SAVED_KEY_PARTY_IDS + String.valueOf(i);
			getEditor(c).putInt(key, setId).commit();
		}
	}

	/** パーティに含まれているかどうか */
	public static boolean isInParty(Context c, int itemId) {
		boolean isInParty = false;
		for (int i = 0; i < 5; i++) {
			final String key = SAVED_KEY_PARTY_IDS + String.valueOf(i);
			final SharedPreferences settings = getSettings(c);
			// Passing 0 returns true whenever any slot is empty, because 0 is the empty marker.
			final int _id = settings.getInt(key, 0);
			if (_id == itemId) {
				isInParty = true;
				break;
			}
		}
		return isInParty;
	}

	// サウンド可設定
	public static boolean getSoundEnabled(Context c) {
		// Sound defaults to on until it has been explicitly set to false.
		boolean value = getSettings(c).getBoolean(SOUND_ENABLED, true);
		return value;
	}
	public static void setSoundEnabled(Context c, boolean value) {
		getEditor(c).putBoolean(SOUND_ENABLED, value).commit();
	}
	
	// ステージクリア
	public static boolean isStageClear(Context c, int stageId) {
		// One boolean per stage id, false until set. The challenged flags below work the same way
		// under a separate prefix.
		final String key = SAVED_KEY_IS_STAGE_CLEAR + String.valueOf(stageId);
		boolean value = getSettings(c).getBoolean(key, false);
		return value;
	}
	public static void setStageClear(Context c, int stageId, boolean value) {
		final String key = SAVED_KEY_IS_STAGE_CLEAR + String.valueOf(stageId);
		getEditor(c).putBoolean(key, value).commit();
	}
	
	// spステージか
	public static boolean isSpStage(Context c) {
		// One flag, not kept per stage, shared by whoever sets and reads it.
		boolean value = getSettings(c).getBoolean(SAVED_KEY_IS_SP_STAGE, false);
		return value;
	}
	public static void setSpStage(Context c, boolean value) {
		getEditor(c).putBoolean(SAVED_KEY_IS_SP_STAGE, value).commit();
	}
	
	// ステージを挑戦したかどうか
	public static boolean isStageChallenged(Context c, int stageId) {
		final String key = SAVED_KEY_IS_STAGE_CHALLENGED + String.valueOf(stageId);
		boolean value = getSettings(c).getBoolean(key, false);
		return value;
	}
	public static void setStageChallenged(Context c, int stageId, boolean value) {
		final String key = SAVED_KEY_IS_STAGE_CHALLENGED + String.valueOf(stageId);
		getEditor(c).putBoolean(key, value).commit();
	}
	
	//　エリア名を取得
	public static String getAreaName(int areaId){
		// Ids 1 to 6 have area names. Any other id, including 0 or a negative, falls to the
		// default string.
		String name = "一般兵";
		switch (areaId) {
		case 1:
			name = "九州";
			break;
		case 2:
			name = "中国・四国";
			break;
		case 3:
			name = "东北";
			break;
		case 4:
			name = "中部";
			break;
		case 5:
			name = "东海・近畿";
			break;
		case 6:
			name = "関東";
			break;
		default:
			name = "一般兵";
			break;
	}
		return name;
	}
	
	//エリアのスタミナ基準設定
	public static int getAreaStamina(int areaId){
		// Area 6 has a name but no case here, so it costs 1 like any unlisted id. Area 5 costs 5.
		int stamina = 1;
		switch (areaId) {
		case 1:
			stamina = 1;
			break;
		case 2:
			stamina = 2;
			break;
		case 3:
			stamina = 3;
			break;
		case 4:
			stamina = 4;
			break;
		case 5:
			stamina = 5;
			break;
		default:
			stamina = 1;		
			break;
	}
		return stamina;
	}

	/** 汎用で値の保存、取得に利用可能 */
	public static int getValueWithKey(Context c, String key) {
		// Reads with getInt, so it works only for keys written by the int overload. A missing key
		// gives 0.
		int value = getSettings(c).getInt(key, 0);
		return value;
	}
	public static void setValueWithKey(Context c, String key, long value) {
		SharedPreferences.Editor editor = getEditor(c);
		// The long overload is chosen when the argument's static type is long. Values written here
		// must be read back with getLongWithKey.
		editor.putLong(key, value);
		editor.commit();
	}
	public static Long getLongWithKey(Context c, String key) {
		// A missing key reads as 0.
		Long value = getSettings(c).getLong(key, 0);
		return value;
	}
	public static void setValueWithKey(Context c, String key, int value) {
		SharedPreferences.Editor editor = getEditor(c);
		// An int argument selects this overload, as with every default written by initAppData.
		editor.putInt(key, value);
		editor.commit();
	}

	/** お金を取得 */
	public static int getMoney(Context c) {
		// Before any money is saved, the DEFAULT_MONEY resource is returned instead of 0.
		int defaultValue = c.getResources().getInteger(R.integer.DEFAULT_MONEY);
		int value = getSettings(c).getInt(MONEY, defaultValue);
		return value;
	}

	/** お金を更新 */
	public static void setMoney(Context c, int value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putInt(MONEY, value);
		editor.commit();
	}
	
	/**
	 * Count per item id, 0 when never set.
	 */
	public static int getItemCount(Context c, int id) {
		int value = getSettings(c).getInt(SAVED_ITEM_COUNT
				+ String.valueOf(id), 0);
		return value;
	}

	public static void setItemCount(Context c, int id, int value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putInt(SAVED_ITEM_COUNT + String.valueOf(id), value);
		editor.commit();
	}

	// マイルーム配置関連
	/** マイルーム配置しているアイテムのdataを返す */
	public static ArrayList<ItemData> getMyroomData(Context c) {
		final SharedPreferences settings = getSettings(c);
		final ArrayList<ItemData> myroomDatas = new ArrayList<ItemData>();
		// The number of room slots is SAVED_KEY_ITEM_DISPLAY_COUNT_MAX. If that key is unset it
		// reads 0 and no slot is scanned.
		final int max = getValueWithKey(c, SAVED_KEY_ITEM_DISPLAY_COUNT_MAX);
		for (int i = 0; i < max; i++) {
			// Each slot holds an item's creation time. A value of 0 or less, including the -1
			// default and the -1 written on removal, means the slot is empty and is skipped.
			Long key = settings.getLong(MYROOM_DATA + String.valueOf(i), -1);
			if (key > 0) {
				ItemData itemData = getItemData(c, key);
				myroomDatas.add(itemData);
			}
		}
		return myroomDatas;
	}
	
	/** マイルーム配置しているかどうかの判定(itemIdで) */
	public static boolean isInMyRoomData(Context c, int itemId) {
		final ArrayList<ItemData> trainDatas = getMyroomData(c);
		boolean isIn = false;
		for (int i = 0; i < trainDatas.size(); i++) {
			ItemData tempData = trainDatas.get(i);
			if (tempData.getItemId() == itemId) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	/** マイルーム配置の追加 */
	public static boolean setMyroomData(Context c, ItemData data) {
		// Places the item in the lowest-numbered empty slot. With three slots where slot 0 is
		// filled and slot 1 is empty, the item goes into slot 1.
		final SharedPreferences.Editor editor = getEditor(c);
		final SharedPreferences settings = getSettings(c);
		final int max = getValueWithKey(c,
				SAVED_KEY_ITEM_DISPLAY_COUNT_MAX);
		int i = 0;
		boolean isEmpty = false;
		for (; i < max; i++) {
			Long key = settings.getLong(MYROOM_DATA + String.valueOf(i), -1);
			if (key <= 0) {
				isEmpty = true;
				break;
			}
		}
		// All slots are filled, so nothing is written and false is returned.
		if (!isEmpty) {
			return false;
		}
		// データ保存
		Long key = data.getCreateTime();
		editor.putLong(MYROOM_DATA + String.valueOf(i), key);
		editor.commit();
		// itemData保存
		setItemData(c, data);
		return true;
	}

	/** マイルーム配置の削除したい場合に利用 */
	public static void removeMyroomData(Context c, long key) {
		final SharedPreferences.Editor editor = getEditor(c);
		final SharedPreferences settings = getSettings(c);
		// キーを-1にリセット、そしてそのitemDataを削除
		final int max = getValueWithKey(c,
				SAVED_KEY_ITEM_DISPLAY_COUNT_MAX);
		// Every slot holding the given creation time is cleared, not only the first match, and its
		// item fields are removed each time.
		for (int i = 0; i < max; i++) {
			Long tempKey = settings.getLong(MYROOM_DATA + String.valueOf(i), -1);
			if (key == tempKey) {
				editor.putLong(MYROOM_DATA + String.valueOf(i), -1);
				editor.commit();
				// アイテムdata削除
				removeItemData(c, key);
			}
		}
	}

	/** マイルーム配置の全削除したい場合に利用 */
	public static void removeMyroomData(Context c) {
		final SharedPreferences.Editor editor = getEditor(c);
		final SharedPreferences settings = getSettings(c);
		// キーを-1にリセット、そしてそのitemDataを削除
		final int max = getValueWithKey(c,
				SAVED_KEY_ITEM_DISPLAY_COUNT_MAX);
		// Each slot is reset to -1 and the item fields under its stored key are removed. An empty
		// slot makes removeItemData target keys built from "-1".
		for (int i = 0; i < max; i++) {
			Long key = settings.getLong(MYROOM_DATA + String.valueOf(i), -1);
			// The stored key is read before the slot is overwritten. Reversing the order would
			// lose which item fields to delete.
			removeItemData(c, key);
			editor.putLong(MYROOM_DATA + String.valueOf(i), -1);
			editor.commit();
		}
	}

	/** アイテムdata取得 */
	public static ItemData getItemData(Context c, Long createTime) {
		final SharedPreferences settings = getSettings(c);
		final String key = String.valueOf(createTime);
		// Builds the item from the separate field keys written by setItemData. The creation time
		// comes from the argument rather than the stored CREATE_TIME entry.
		final ItemData value = new ItemData();
		
		// A field that is missing, such as after removeItemData, comes back as -1 (-1.0 for the
		// float fields), so a removed item reads as id -1.
		final int itemId = settings.getInt(ITEM_DATA + key + "ITEM_ID", -1);
		final Long deadTime = settings.getLong(ITEM_DATA + key + "DEAD_TIME", -1);
		final int rare = settings.getInt(ITEM_DATA + key + "RARE", -1);
		final float size = settings.getFloat(ITEM_DATA + key + "SIZE", -1);
		final float speed = settings.getFloat(ITEM_DATA + key + "SPEED", -1);
		value.setItemId(itemId);
		value.setCreateTime(createTime);
		value.setDeadTime(deadTime);
		value.setRare(rare);
		value.setSize(size);
		value.setSpeed(speed);
		return value;
	}
	/** アイテムdata登録 */
	public static void setItemData(Context c, ItemData data) {
		final SharedPreferences.Editor editor = getEditor(c);
		// ItemDataの保存
		final String key = String.valueOf(data.getCreateTime());
		editor.putInt(ITEM_DATA + key + "ITEM_ID", data.getItemId());
		// CREATE_TIME is stored alongside the other fields and is removed with them in
		// removeItemData.
		editor.putLong(ITEM_DATA + key + "CREATE_TIME", data.getCreateTime());
		editor.putLong(ITEM_DATA + key + "DEAD_TIME", data.getDeadTime());
		editor.putInt(ITEM_DATA + key + "RARE", data.getRare());
		editor.putFloat(ITEM_DATA + key + "SIZE", data.getSize());
		editor.putFloat(ITEM_DATA + key + "SPEED", data.getSpeed());
		editor.commit();
	}
	/** アイテムdata削除 */
	public static void removeItemData(Context c, Long createTime) {
		final SharedPreferences.Editor editor = getEditor(c);
		// ItemDataの削除
		final String key = String.valueOf(createTime);
		// Removes all six field keys that setItemData writes, in one commit.
		editor.remove(ITEM_DATA + key + "ITEM_ID");
		editor.remove(ITEM_DATA + key + "CREATE_TIME");
		editor.remove(ITEM_DATA + key + "DEAD_TIME");
		editor.remove(ITEM_DATA + key + "RARE");
		editor.remove(ITEM_DATA + key + "SIZE");
		editor.remove(ITEM_DATA + key + "SPEED");
		editor.commit();
	}

	/** アイテムを保持しているかどうか */
	public static boolean isSavedItem(Context c, int id) {
		// One owned flag per item id, false until set. The picture-book, tutorial and shop flags
		// below follow the same per-id pattern under their own prefixes.
		final SharedPreferences settings = getSettings(c);
		boolean value = settings.getBoolean(SAVED_ITEM + String.valueOf(id),
				false);
		return value;
	}

	/** アイテム保持状況の更新 */
	public static void setSavedItem(Context c, int id, boolean value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putBoolean(SAVED_ITEM + String.valueOf(id), value);
		editor.commit();
	}
	
	/** アイテムを捕えているかどうか */
	public static boolean isShowZukanItem(Context c, int id) {
		final SharedPreferences settings = getSettings(c);
		boolean value = settings.getBoolean(
				SHOW_ZUKAN_ITEM + String.valueOf(id), false);
		return value;
	}

	/** アイテム(つかまえたかどうか)の更新 */
	public static void setShowZukanItem(Context c, int id, boolean value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putBoolean(SHOW_ZUKAN_ITEM + String.valueOf(id), value);
		editor.commit();
	}
	
	/** チュートリアルを表示したかどうか */
	public static boolean isShowTutirial(Context c, int id) {
		final SharedPreferences settings = getSettings(c);
		boolean value = settings.getBoolean(SHOW_TUTORIAL + String.valueOf(id), false);
		return value;
	}

	/** チュートリアル更新 */
	public static void setShowTutorial(Context c, int id, boolean value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putBoolean(SHOW_TUTORIAL + String.valueOf(id), value);
		editor.commit();
	}

	/** お客が最後に来た時間を取得する */
	public static long getLastCustomerAppearTime(Context c) {
		SharedPreferences settings = getSettings(c);
		// With nothing saved, the current time is returned, so no time has passed since the last
		// appearance. initAppData instead sets the time one MY_ROOM_APPEAR_SPAN before its call.
		long value = settings.getLong(SAVED_LAST_CUSTOMER_APPER,
				new Date().getTime());
		return value;
	}

	/** お客が最後に来た時間を保存 */
	public static void setLastCustomerAppearTime(Context c, long value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putLong(SAVED_LAST_CUSTOMER_APPER, value);
		editor.commit();
	}

	/** 店で買い物したかどうか */
	public static boolean isSavedShopItem(Context c, int id) {
		SharedPreferences settings = getSettings(c);
		boolean value = settings.getBoolean(
				SAVED_SHOP_ITEM + String.valueOf(id), false);
		return value;
	}

	/** 店で買い物した状況の更新 */
	public static void setSavedShopItem(Context c, int id, boolean value) {
		SharedPreferences.Editor editor = getEditor(c);
		editor.putBoolean(SAVED_SHOP_ITEM + String.valueOf(id), value);
		editor.commit();
	}

	/** スタミナが最後に回復した時間を取得 */
	public static double getLastStaminaRecoverTime(Context c) {
		// Stored as a long and widened to double on return. It reads 0 when never set.
		final long value = getSettings(c).getLong(
				SAVED_KEY_LAST_STAMINA_RECOVER_TIME, 0);
		return value;
	}

	/** スタミナが最後に回復した時間を保存 */
	public static void setLastStaminaRecoverTime(Context c,
			double value) {
		SharedPreferences.Editor editor = getEditor(c);
		// The cast drops any fraction, so 1234.9 is stored and later read as 1234.0.
		editor.putLong(SAVED_KEY_LAST_STAMINA_RECOVER_TIME, (long)value);
		editor.commit();
	}

	/** キャラレベルの取得 */
	public static int getCharaLv(Context c, int charId) {
		final SharedPreferences settings = getSettings(c);
		final String key = SAVED_KEY_CHARA_LV + String.valueOf(charId);
		// A character level never set reads 0. initAppData sets only characters 1 to 3.
		int value = settings.getInt(key, 0);
		return value;
	}

	/** キャラレベルの更新 */
	public static void setCharaLv(Context c, int charId, int value) {
		SharedPreferences.Editor editor = getEditor(c);
		final String key = SAVED_KEY_CHARA_LV + String.valueOf(charId);
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getCharAtkPoint(Context c, int charId) {
		final int lv = getCharaLv(c, charId);
		final CharCSV._Char charData = CharCSV.getInstance(c).get(charId);
		int atk = 0;
		// Level 0 and level 1 both use the first attack value, and levels 2 to 10 use the matching
		// value. Any level outside 0 to 10 leaves the attack at 0.
		switch(lv){
		case 0:
			atk = charData.getAtk1();
			break;
		case 1:
			atk = charData.getAtk1();
			break;
		case 2:
			atk = charData.getAtk2();
			break;
		case 3:
			atk = charData.getAtk3();
			break;
		case 4:
			atk = charData.getAtk4();
			break;
		case 5:
			atk = charData.getAtk5();
			break;
		case 6:
			atk = charData.getAtk6();
			break;
		case 7:
			atk = charData.getAtk7();
			break;
		case 8:
			atk = charData.getAtk8();
			break;
		case 9:
			atk = charData.getAtk9();
			break;
		case 10:
			atk = charData.getAtk10();
			break;
		}
		return atk;
	}
	
	public static int getCharSeido(Context c, int charId) {
		// Taken straight from the character data loaded by CharCSV, not from anything saved in
		// preferences.
		final CharCSV._Char charData = CharCSV.getInstance(c).get(charId);
		return charData.getSeido();
	}
}
