/*
 * Builds placeholder column descriptions for tabular input, either numbered or taken from header
 * names, with role regular and an empty type that updatColType fills from the first value it sees.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.service.imp;

import java.util.ArrayList;
import java.util.List;

public class MineColumnUtil {

	/**
	 * Makes num-startCol+1 columns named from col1 upward: num 5 and startCol 2 give col1 to col4,
	 * and a startCol above num gives an empty list.
	 */
	public static List<MineColumn> generateColsByNum(int num,int startCol) {
		List<MineColumn> list = new ArrayList<MineColumn>();
		int index=1;
		for (int i = startCol-1; i < num; i++) {
			MineColumn mc = new MineColumn();
			mc.setName("col" + index);
			mc.setDesc("col" + index);
			mc.setRole("regular");
			mc.setType("");
			list.add(mc);
			index += 1;
		}
		return list;
	}
	/**
	 * Uses each trimmed non-blank header from position startCol-1 on, else colN, where N counts
	 * only fallback names; headers id, blank, x give id, col1, x.
	 */
	public static List<MineColumn> generateColsByNames(String[] names,int startCol,int totalColumn) {
		List<MineColumn> list = new ArrayList<MineColumn>();
		int index=1;
		List<String> nameList = new ArrayList<String>();
		for (int i = startCol-1; i < totalColumn; i++) {
			String name = "col" + index;
			MineColumn mc = new MineColumn();
			if((names.length>i)&&(names[i]!= null)&&(!(names[i].trim()).equals(""))){
				name = names[i].trim();
			}else{
				index += 1;
			}
			name =getNotRepeatName(name,nameList);
			mc.setName(name);
			mc.setDesc(name);
			mc.setRole("regular");
			mc.setType("");
			nameList.add(name);
			list.add(mc);
		}
		return list;
	}
	/**
	 * Appends 1 until the name is unused, so a third id becomes id11.
	 */
	public static String getNotRepeatName(String name,List<String> nameList) {
		while(nameList.contains(name)){
			name+="1";
		}
		return name;
	}

}
