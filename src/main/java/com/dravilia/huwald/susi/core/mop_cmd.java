/*
 * Models one command sent to a device: the fixed command text, the expected end delimiter and the
 * last reply. cmd() yields the text to send. Subclasses append a label, a parameter or a variable
 * block, and end with literal "<CR>" or "<ETX>" markers. When a reply arrives, reply() stores it
 * and refresh() forwards it to the optional listener.
 */
package com.dravilia.huwald.susi.core;

import java.util.ArrayList;

	public class mop_cmd {

		public final Integer fCmdID;
		final String         fCmd;
		public String        fCmdReply;
		public final String  fEndDelim;
		private final OnMessageReceived fRecListener;

		public static class setEL extends mop_cmd {
			private String fLabelName;

			public setEL(int aID, String aCmd, String aEnd, OnMessageReceived aRecListener) {
				super(aID, aCmd, aEnd, aRecListener);
				this.fLabelName = "";
			}

			public void setlabel(String aLabelName) {
				this.fLabelName = aLabelName;
			}

			@Override
			public String cmd() {
				return this.fCmd + this.fLabelName + "<CR>";
			}
		}

		public static class setMAst extends mop_cmd {

			private String fParam;

			public setMAst (int aID, String aCmd, String aEnd, OnMessageReceived aRecListener){
				super(aID, aCmd, aEnd, aRecListener);
				this.fParam = "";
			}

			public void setParam (param_Item aParam){

				switch( aParam.FParamType) {

					// ptNone leaves the previous fParam in place.
					case ptNone:
						break;

					case ptInt:
						// The index sent is FID plus one, so an int item with FID 4 and value 3
						// gives "5;3".
						fParam = String.valueOf(aParam.FID + 1) + ";" + String.valueOf(((param_Item_Int) aParam).getValAkt());
						break;

					case ptBool:
						if (((param_Item_Bool) aParam).FValAkt) fParam = String.valueOf(aParam.FID + 1) + ";" + "1";
						else fParam = String.valueOf(aParam.FID + 1) + ";" + "0";
						break;

					case ptText:
						fParam = String.valueOf(aParam.FID + 1) + ";" + ((param_Item_Text) aParam).FValAkt;
						break;
				}
			}

			@Override
			public String cmd() {
				return this.fCmd + this.fParam + "<CR>";
			}
		}

		public static class setTZ extends mop_cmd {
			private ArrayList<MOP_Device.actionFieldItem> fVarList;
			private String fLabelName;

			public setTZ(int aID, String aCmd, String aEnd, OnMessageReceived aRecListener) {
				super(aID, aCmd, aEnd, aRecListener);
				this.fVarList = null;
				this.fLabelName = "";
			}

			public void setlabel(String aLabelName) {
				this.fLabelName = aLabelName;
			}

			void setVariables(ArrayList<MOP_Device.actionFieldItem> aVarList) {
				this.fVarList = aVarList;
			}

			public void setLabelVariables (String aLabelName, ArrayList<MOP_Device.actionFieldItem> aVarList) {
				setlabel(aLabelName);
				setVariables(aVarList);
			}

			@Override
			public String cmd() {
				StringBuilder lcCmd = new StringBuilder();
				if (this.fVarList != null) {
					for (MOP_Device.actionFieldItem lcItem : this.fVarList) {
						lcCmd.append(lcItem.id).append("<SOH>").append(lcItem.Def).append("<CR>");
					}
				}
				// With label "A" and one variable with id 2 and Def "x", this yields fCmd +
				// "A;11<CR>2<SOH>x<CR><ETX>". A null variable list leaves out the variable lines.
				return this.fCmd + this.fLabelName + ";11" + "<CR>" + lcCmd + "<ETX>";
			}
		}

		mop_cmd(int aID, String aCmd, String aEnd, OnMessageReceived aRecListener) {
			this.fCmdID     = aID;
			this.fCmd       = aCmd;
			this.fCmdReply  = "";
			this.fEndDelim  = aEnd;
			this.fRecListener = aRecListener;
		}

		public String cmd() {return this.fCmd;}

		/**
		 * The reply is stored before the listener is called, so the listener and any later refresh
		 * see the same text.
		 */
		public void reply(String AReply) {
			this.fCmdReply = AReply;
			refresh();
		}

		public void refresh()
		{
			// Without a listener, refresh does nothing and fCmdReply keeps its value.
			if (this.fRecListener != null) {
				this.fRecListener.messageReceived(this.fCmdReply);
			}
		}

		public interface OnMessageReceived {
			void messageReceived(String message);
		}
	}
