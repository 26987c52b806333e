/*
 * Reads a raw resource line by line and splits each line on commas into a string array. Quotes get
 * no special handling, so a comma inside a field splits it.
 */
package com.norreto.lib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class CSVReader {

	public static List<String[]> read(Context ctx, int resId)
			throws IOException {
		InputStream inputStream = ctx.getResources().openRawResource(resId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		try {
			String line = null;
			List<String[]> list = new ArrayList<String[]>();
			do {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				// String.split drops trailing empty fields, so "a,b,," yields two values; an empty
				// resource yields an empty list.
				String[] value = line.split(",");
				list.add(value);
			} while (line != null);
			return list;
		} finally {
			reader.close();
		}
	}
}
