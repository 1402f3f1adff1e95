/*
 * Text parameter, empty by default, whose value is filled by a caller-supplied decoder.
 * StringToVal runs that decoder only when the input is at least FID characters long.
 */
package com.dravilia.huwald.susi.core;

@SuppressWarnings("WeakerAccess")
public class param_Item_Text extends param_Item {
    public String FValAkt;

    private final fnkOnSetFromCon FSetFromCom;

    public param_Item_Text(int AID, fnkOnSetFromCon setfnkt) {
        super(AID, tParamType.ptText, null);
        this.FValAkt = "";
        this.FSetFromCom = setfnkt;
    }

    public void StringToVal(String Input) {
        if (this.FID <= Input.length())
            this.FSetFromCom.setFromCon(this, Input);
    }

    public interface fnkOnSetFromCon {
        void setFromCon(param_Item_Text Param, String AInputStr);
    }
}
