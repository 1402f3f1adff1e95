/*
 * Holds the parameter set of a device whose reply is a semicolon-separated list of decimal fields.
 * Each Tuple constant pairs a field index in the reply with the item's position in FParamList, and
 * the constructor adds the items in that position order. setfromreply passes the whole reply to
 * every item, and each item's lambda picks out its own field. Value-changed callbacks on the
 * encoder and repeat items toggle the enabled flag of related items, which they find by place, so
 * the list must be fully built before any value is set.
 */
package com.dravilia.huwald.susi.core;

import java.util.ArrayList;

public class dev_data_MG_cmd {

	// id: field index in the device reply, place: index in the parameter list
	public static class Tuple {
		final int id;
		public final int place;

		Tuple(int aID, int aPlace) {
			id = aID;
			place = aPlace;
		}

		Tuple(int aID) {
			id = aID;
			place = aID;
		}
	}

	public static final Tuple PAREnc = new Tuple(0);
	public static final Tuple PARSpeed = new Tuple(1);
	public static final Tuple PAREnc2 = new Tuple(2);
	public static final Tuple PARDir = new Tuple(3);
	public static final Tuple PARUpDown = new Tuple(4);
	public static final Tuple PARMirr = new Tuple(5);
	public static final Tuple PARDelay = new Tuple(6);
	public static final Tuple PARRptDist = new Tuple(7);
	public static final Tuple PARRpt = new Tuple(8);
	public static final Tuple PARIntens = new Tuple(9);
	public static final Tuple PARZoom = new Tuple(10);
	public static final Tuple PARNozzle = new Tuple(11);
	/**
	 * From here on ID and place differ. For example, reply field 15 is stored at list position 14,
	 * and reply fields not named by any Tuple are never read.
	 */
	public static final Tuple PARBarc = new Tuple(15, 14);
	public static final Tuple PARSens = new Tuple(36, 15);

	public static final Tuple PAREncDpi = new Tuple(57, 16);

	/**
	 * These constants are private, but their items are still in the list, so setfromreply updates
	 * them and getItemList exposes them.
	 */
	private static final Tuple PARVolt = new Tuple(12);
	private static final Tuple PARFire = new Tuple(13);
	private static final Tuple PARStby = new Tuple(65, 17);

	private final ArrayList<param_Item> FParamList;

	public dev_data_MG_cmd() {

		FParamList = new ArrayList<>();
		param_Item_Int.fnkOnSetFromCon setIntValFromReply = (Param, AInputStr) -> {
			// Example: for "1;500;0" the item with ID 1 reads parts[1] and gets 500. An ID beyond
			// the last field leaves the item unchanged, while a non-numeric field makes
			// Integer.parseInt throw out of setfromreply.
			String[] parts = AInputStr.split(";");
			if (Param.FID < parts.length && Param.FID >=0) {
				Param.setValAkt(Integer.parseInt(parts[Param.FID]));
				return;
			}
		};
		param_Item.fnkOnValueChanged onSetEncoderValue = this::encoderValueChanged;
		// The encoder's callback runs on every update of this item, including each call to
		// StringToVal.
		FParamList.add(new param_Item_Int(PAREnc.id, 0, 2, 0, setIntValFromReply,onSetEncoderValue));
		FParamList.add(new param_Item_Int(PARSpeed.id, 10, 4000, 10, setIntValFromReply));
		FParamList.add(new param_Item_Int(PAREnc2.id, 0, 9999, 0, setIntValFromReply));
		param_Item_Bool.fnkOnSetFromCon setBoolValFromReply = (Param, AInputStr) -> {
			String[] parts = AInputStr.split(";");
			if (Param.FID < parts.length && Param.FID >=0) {
				Param.FValAkt = Integer.parseInt(parts[Param.FID]) != 0;
				return;
			}
		};
		FParamList.add(new param_Item_Bool(PARDir.id, false, setBoolValFromReply));
		FParamList.add(new param_Item_Bool(PARUpDown.id, false, setBoolValFromReply));
		FParamList.add(new param_Item_Bool(PARMirr.id, false, setBoolValFromReply));
		FParamList.add(new param_Item_Int(PARDelay.id, 0, 9999, 0, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARRptDist.id, 0, 9999, 0, setIntValFromReply));
		param_Item.fnkOnValueChanged onSetRepeatValue = (Param) -> {
			param_Item_Int lcParam = (param_Item_Int) Param;
			// A repeat count of 0 disables the repeat-distance item, and any other count enables
			// it.
			FParamList.get(PARRptDist.place).enabled = lcParam.getValAkt() != 0;
		};
		FParamList.add(new param_Item_Int(PARRpt.id, 0, 999, 0, setIntValFromReply, onSetRepeatValue));
		FParamList.add(new param_Item_Int(PARIntens.id, 0, 999, 0, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARZoom.id, 10, 900, 100, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARNozzle.id, 0, 3, 0, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARVolt.id, 40, 112, 10, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARFire.id, 20, 300, 100, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARBarc.id, -5, 5, 0, setIntValFromReply));
		FParamList.add(new param_Item_Int(PARSens.id, 0, 4, 0, setIntValFromReply));
		FParamList.add(new param_Item_Int(PAREncDpi.id, 50, 5000, 0, setIntValFromReply));
		// PARStby has ID 65, so param_Item_Int.StringToVal calls its lambda only when the reply
		// has at least 65 characters, in addition to the field-count check.
		FParamList.add(new param_Item_Int(PARStby.id, 0, 99, 0, setIntValFromReply));
	}

	public ArrayList<param_Item> getItemList() {
		return FParamList;
	}

	public void setfromreply(String Input) {
		for (param_Item lcItem : FParamList) {
			if (lcItem.FParamType == param_Item.tParamType.ptInt) {
				param_Item_Int lcIntItem = (param_Item_Int) lcItem;
				lcIntItem.StringToVal(Input);
			}
			if (lcItem.FParamType == param_Item.tParamType.ptBool) {
				param_Item_Bool lcBoolItem = (param_Item_Bool) lcItem;
				lcBoolItem.StringToVal(Input);
			}
			if (lcItem.FParamType == param_Item.tParamType.ptText) {
				param_Item_Text lcTextItem = (param_Item_Text) lcItem;
				lcTextItem.StringToVal(Input);
			}
		}
	}

	private void encoderValueChanged (param_Item Param) {
		param_Item_Int lcParam = (param_Item_Int) Param;
		// Encoder 0 enables speed and disables the DPI item, and any nonzero encoder value does
		// the reverse. PAREnc2 is disabled in both branches.
		if (lcParam.getValAkt() == 0) {
			FParamList.get(PARSpeed.place).enabled = true;
			FParamList.get(PAREnc2.place).enabled = false;
			FParamList.get(PAREncDpi.place).enabled = false;
		} else {
			FParamList.get(PARSpeed.place).enabled = false;
			FParamList.get(PAREnc2.place).enabled = false;
			FParamList.get(PAREncDpi.place).enabled = true;
		}
	}

}
