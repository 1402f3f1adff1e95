/*
 * Decodes a compact device reply with one character per parameter, for 18 parameters with IDs 0 to
 * 17. The constructor builds the list and attaches two shared decoder lambdas. setfromreply then
 * walks the list, casts each item by its type tag and calls StringToVal, which forwards the whole
 * reply to that item's lambda. Integer items read a hex digit, and boolean items treat any
 * character other than '0' as true.
 */
package com.dravilia.huwald.susi.core;

import java.util.ArrayList;

public class dev_data_MGPC_cmd {

	private final ArrayList<param_Item> FInfolist;

	public dev_data_MGPC_cmd () {

		FInfolist = new ArrayList<>();
		// each parameter is a single hex digit at the position given by its ID
		param_Item_Int.fnkOnSetFromCon setIntValFromReply = (Param, AInputStr) -> {
			// A position past the end of the reply leaves the item at its previous value, so a
			// short reply updates only its leading items.
			if (AInputStr.length() <= Param.FID) return;
			// Character.digit returns -1 for a character that is not a hex digit. That -1 is
			// stored as is, because setValAkt applies no range.
			Param.setValAkt(Character.digit(AInputStr.charAt(Param.FID), 16));
		};
		param_Item_Bool.fnkOnSetFromCon setBoolValFromReply = (Param, AInputStr) -> {
			if (AInputStr.length() <= Param.FID) return;
			Param.FValAkt = AInputStr.charAt(Param.FID) != '0';
		};
		FInfolist.add(new param_Item_Int(0, 0, 7, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Bool(1, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Int(2, 0, 3, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(3, 0, 3, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(4, 0, 7, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Bool(5, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Bool(6, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Bool(7, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Bool(8, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Bool(9, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Int(10, 0, 3, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Bool(11, false, setBoolValFromReply));
		FInfolist.add(new param_Item_Int(12, 0, 3, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(13, 0, 7, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(14, 0, 7, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(15, 0, 15, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(16, 0, 3, 0, setIntValFromReply));
		FInfolist.add(new param_Item_Int(17, 0, 3, 0, setIntValFromReply));

	}

	/**
	 * Returns the live list, so callers that change an item change what setfromreply later
	 * updates.
	 */
	public ArrayList<param_Item> getItemList() {
		return FInfolist;
	}


	public void setfromreply(String Input) {

		for (param_Item lcItem: FInfolist) {
			if (lcItem.FParamType == param_Item.tParamType.ptInt) {
				param_Item_Int lcIntItem = (param_Item_Int)  lcItem;
				lcIntItem.StringToVal(Input);
			}
			if (lcItem.FParamType == param_Item.tParamType.ptBool) {
				param_Item_Bool lcBoolItem = (param_Item_Bool)  lcItem;
				lcBoolItem.StringToVal(Input);
			}
			if (lcItem.FParamType == param_Item.tParamType.ptText) {
				param_Item_Text lcTextItem = (param_Item_Text)  lcItem;
				lcTextItem.StringToVal(Input);
			}
		}
	}
}
