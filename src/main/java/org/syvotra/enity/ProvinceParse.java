/*
 * Builds the province list in two passes: every province row first, then every city row. Each city
 * is attached to every province whose code equals the city's province code. readLines supplies the
 * rows, splitting each one on commas into at most the given number of fields. A read error returns
 * the rows read so far instead of throwing.
 */
package org.syvotra.enity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.syvotra.cls.City;
import org.syvotra.cls.Province;

/**
 * 读取raw资源中的省份和城市表。
 * 省份文件每行“代码,名称”；城市文件每行“省份代码,城市代码,唯一代码,名称”。
 */
public class ProvinceParse {

	private List<Province> provinces = new ArrayList<Province>();

	public static ProvinceParse build(Context context, int provinceRes, int citiesRes) {
		ProvinceParse parse = new ProvinceParse();
		for (String[] p : readLines(context, provinceRes, 2)) {
			// Column 0 is the code and column 1 the name; a non-numeric code throws
			// NumberFormatException out of build.
			parse.provinces.add(new Province(p[1], Integer.parseInt(p[0])));
		}
		// Cities are matched only against provinces already loaded; a city whose province code is
		// absent is dropped.
		for (String[] c : readLines(context, citiesRes, 4)) {
			City city = new City(c[3], Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
			for (Province province : parse.provinces) {
				// The loop does not stop at the first match, so duplicate province codes would
				// each receive the city.
				if (province.getCode() == city.getProvince_code()) {
					province.getCities().add(city);
				}
			}
		}
		return parse;
	}

	public List<Province> getProvinces() {
		return provinces;
	}

	/** 按逗号分成fields列的各行，空行跳过 */
	private static List<String[]> readLines(Context context, int res, int fields) {
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(context.getResources().openRawResource(res), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						// The limit keeps extra commas in the last column: with 4 fields,
						// "1,2,3,A,B" gives the name "A,B"; a line with too few fields gives a
						// shorter array and an index error in build.
						lines.add(line.trim().split(",", fields));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}
}
