/*
 * Integer parameter with a min/max range, a current value and a caller-supplied decoder.
 */
package com.dravilia.huwald.susi.core;

@SuppressWarnings("WeakerAccess")
public class param_Item_Int extends param_Item {

	public final int FValMin;
	public final int FValMax;

	private int FValAkt;

	private final fnkOnSetFromCon FSetFromCom;


	public param_Item_Int(int AID, int AMin, int AMax, int ADef, fnkOnSetFromCon setfnkt) {
		super(AID, tParamType.ptInt, null);
		this.FValMin = AMin;
		this.FValMax = AMax;
		this.FValAkt = ADef;
		this.FSetFromCom = setfnkt;
	}

	public param_Item_Int(int AID, int AMin, int AMax, int ADef, fnkOnSetFromCon setfnkt, fnkOnValueChanged AOnValueChanged) {
		super(AID, tParamType.ptInt, AOnValueChanged);
		this.FValMin = AMin;
		this.FValMax = AMax;
		this.FValAkt = ADef;
		this.FSetFromCom = setfnkt;
	}

	/**
	 * Stores AVal without clamping it to FValMin or FValMax, then fires the value-changed callback
	 * with the new value.
	 */
	public void setValAkt (int AVal) {
		this.FValAkt = AVal;
		if (this.FOnValueChanged != null) {
			this.FOnValueChanged.ValueChanged(this);
		}
	}

	public int getValAkt() {return this.FValAkt;}

	public void StringToVal(String Input) {

		if (this.FID <= Input.length()) {
			
			// The callback first runs with the old value. When the decoder then calls setValAkt,
			// the callback runs again with the new value, so callbacks see both.
			if (this.FOnValueChanged != null) {
				this.FOnValueChanged.ValueChanged(this);
			}
			this.FSetFromCom.setFromCon(this, Input);
		}
	}

	public interface fnkOnSetFromCon {
		void setFromCon (param_Item_Int Param, String AInputStr);
	}

}
