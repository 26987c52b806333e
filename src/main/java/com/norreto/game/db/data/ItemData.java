/*
 * Holds one item's stats as a mutable bean: an id, creation and dead times, a rarity value, hit
 * points, size, speed and a target speed, each read and written through a paired getter and setter
 * that store and return values without checks.
 */
package com.norreto.game.db.data;

public class ItemData {

	private int mItemId;
	/**
	 * The two times are boxed Long, so they stay null until a setter gives them a value, and the
	 * getters hand back whatever was stored.
	 */
	private Long mCreateTime;
	/**
	 * This field is read and written only through getDeadTime and setDeadTime.
	 */
	private Long mDeatTime;
	private int mRare;
	private int mHp;
	private float mSize;
	private float mSpeed;
	private int mTargetSpeed;


	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int itemId) {
		mItemId = itemId;
	}

	public Long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(Long createTime) {
		mCreateTime = createTime;
	}

	public Long getDeadTime() {
		return mDeatTime;
	}

	public void setDeadTime(Long deadTime) {
		mDeatTime = deadTime;
	}

	public int getRare() {
		return mRare;
	}

	public void setRare(int rare) {
		mRare = rare;
	}


	public float getSize() {
		return mSize;
	}

	public void setSize(float size) {
		mSize = size;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public int getTargetSpeed() {
		return mTargetSpeed;
	}

	public void setTargetSpeed(int targetSpeed) {
		this.mTargetSpeed = targetSpeed;
	}

	public int getHp() {
		return mHp;
	}

	public void setHp(int hp) {
		this.mHp = hp;
	}
}
