/*
 * Boolean parameter whose value is filled by a caller-supplied decoder. StringToVal runs the
 * decoder only when the ID does not exceed the input length, and no value-changed callback is ever
 * set.
 */
package com.dravilia.huwald.susi.core;

@SuppressWarnings("WeakerAccess")
public class param_Item_Bool extends param_Item {
    public boolean FValAkt;

    private final fnkOnSetFromCon FSetFromCom;

    public param_Item_Bool(int AID, boolean ADef, fnkOnSetFromCon setfnkt) {
        super(AID, tParamType.ptBool, null);
        this.FValAkt = ADef;
        this.FSetFromCom = setfnkt;
    }

    public void StringToVal(String Input) {

        if (this.FID <= Input.length())
            this.FSetFromCom.setFromCon(this, Input);
    }

    public interface fnkOnSetFromCon {
        void setFromCon(param_Item_Bool Param, String AInputStr);
    }
}
