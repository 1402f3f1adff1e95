/*
 * Base of all parameter items, holding an ID, a type tag that callers switch on before casting to
 * the matching subclass, an enabled flag, and an optional value-changed callback.
 */
package com.dravilia.huwald.susi.core;

@SuppressWarnings("WeakerAccess")
public class param_Item {

	public enum tParamType {ptNone, ptInt, ptBool, ptText}

	public boolean enabled = true;

	public final int FID;
	public final tParamType FParamType;

	final fnkOnValueChanged FOnValueChanged;

	param_Item(int AID, tParamType AParamType, fnkOnValueChanged AOnValueChanged) {
		this.FID = AID;
		this.FParamType = AParamType;
		this.FOnValueChanged = AOnValueChanged;
	}


	public interface fnkOnValueChanged {
		void ValueChanged (param_Item Param);

	}

}
