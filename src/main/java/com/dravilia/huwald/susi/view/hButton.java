/*
 * Holds a button's type tag of any type T, its click listener and a visibility flag; only the
 * visibility can change after construction.
 */
package com.dravilia.huwald.susi.view;

import android.view.View;

public class hButton<T>
{
    public final T type;
    public final View.OnClickListener onClickListener;
    public boolean visible;
    //---------------------------------------------------------------------------
    public hButton(T aType, View.OnClickListener alistener, boolean visible)
    {
        this.type =aType;
        this.onClickListener =alistener;
        this.visible=visible;
    }
}
