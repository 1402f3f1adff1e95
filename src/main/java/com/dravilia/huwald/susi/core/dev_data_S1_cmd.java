/*
 * Decodes a colon-separated status reply into 17 items whose IDs equal their list positions 0 to
 * 16. The three decoder lambdas share one field rule: split on ':', then read field FID, or field
 * FID-1 when the first field does not start with 'K'. setfromreply hands the full reply to every
 * item in list order, and getItemat reads items back by position.
 */
package com.dravilia.huwald.susi.core;

import java.util.ArrayList;

public class dev_data_S1_cmd {

    private final ArrayList<param_Item> FStatus1List;

    public dev_data_S1_cmd() {

        FStatus1List = new ArrayList<>();
        // a reply starting with 'K' keeps its leading field, otherwise the fields are shifted by one
        param_Item_Int.fnkOnSetFromCon setIntValFromReply = (Param, AInputStr) -> {
            String[] parts = AInputStr.split(":");
            // Example: for "K:2:1" the item with ID 1 reads parts[1] = "2", and for "2:1" it reads
            // parts[0] = "2", so both forms give the same values.
            int IDoffset = parts[0].charAt(0) == 'K' ? 0 : -1;
            // The FID > 0 test means the item with ID 0 is never written from a reply and keeps
            // its default of 1. It also keeps the shifted index from reaching -1.
            if (Param.FID + IDoffset < parts.length && Param.FID > 0) {
                // A field that is not a decimal integer makes Integer.parseInt throw, which ends
                // setfromreply before the remaining items are read.
                Param.setValAkt(Integer.parseInt(parts[Param.FID + IDoffset]));
                return;
            }
        };
        FStatus1List.add(new param_Item_Int(0, 1, 8, 1, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(1, 0, 2, 1, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(2, -1, 999, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(3, 0, 100, 0, setIntValFromReply));
        param_Item_Bool.fnkOnSetFromCon setBoolValFromReply = (Param, AInputStr) -> {
            String[] parts = AInputStr.split(":");
            int IDoffset = parts[0].charAt(0) == 'K' ? 0 : -1;
            if (Param.FID + IDoffset < parts.length && Param.FID > 0) {
                String segment = parts[Param.FID + IDoffset];
                // Only the first character is checked, so "01" counts as false and "10" as true.
                Param.FValAkt = segment.charAt(0) != '0';
                return;
            }
        };
        FStatus1List.add(new param_Item_Bool(4, false, setBoolValFromReply));
        FStatus1List.add(new param_Item_Bool(5, false, setBoolValFromReply));
        param_Item_Text.fnkOnSetFromCon setTextValFromReply = (Param, AInputStr) -> {
            String[] parts = AInputStr.split(":");
            int IDoffset = parts[0].charAt(0) == 'K' ? 0 : -1;
            if (Param.FID + IDoffset < parts.length && Param.FID > 0) {
                // The raw field text is stored without trimming or parsing.
                Param.FValAkt = parts[Param.FID + IDoffset];
                return;
            }
        };
        FStatus1List.add(new param_Item_Text(6, setTextValFromReply));
        FStatus1List.add(new param_Item_Int(7, 0, 2, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Bool(8, false, setBoolValFromReply));
        FStatus1List.add(new param_Item_Int(9, 1, 4, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(10, 0, 999999, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(11, 0, 4, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(12, 0, 3, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Bool(13, false, setBoolValFromReply));
        FStatus1List.add(new param_Item_Int(14, 0, 999, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(15, 0, 7, 0, setIntValFromReply));
        FStatus1List.add(new param_Item_Int(16, 0, 999999, 0, setIntValFromReply));
    }

    /**
     * Because IDs match positions, index n returns the item with ID n.
     */
    public param_Item getItemat(int index) {
        return FStatus1List.get(index);
    }

    public ArrayList<param_Item> getItemList() {
        return FStatus1List;
    }


    public void setfromreply(String Input) {

        for (param_Item lcItem : FStatus1List) {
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
}
