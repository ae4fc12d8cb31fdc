/*
 * Common display events as integer codes shared with native code, numbered 0 to 6 in declaration
 * order, with kCommonEventCount equal to 6, the number of real events before it.
 */
package com.calranor.playground;

public enum CommonDisplayEventType {
	kOnClose,
	kOnBack,
	kOnHardwareBack,
	kOnCancel,
	kOnConfirm,
	kOnClosingFinished,
	kCommonEventCount;
	
	public final int swigValue() {
		return swigValue;
	}
	
	public static CommonDisplayEventType swigToEnum(int swigValue) {
		CommonDisplayEventType[] swigValues = CommonDisplayEventType.class.getEnumConstants();
		// Each value here equals its ordinal, so this indexed path answers every code from 0 to 6;
		// any other code passes the scan and throws.
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (CommonDisplayEventType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + CommonDisplayEventType.class + " with value " + swigValue);
	}
	
	@SuppressWarnings("unused")
	private CommonDisplayEventType() {
		// With no explicit value anywhere, numbering starts from the counter's initial 0.
		this.swigValue = SwigNext.next++;
	}
	
	@SuppressWarnings("unused")
	private CommonDisplayEventType(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}
	
	@SuppressWarnings("unused")
	private CommonDisplayEventType(CommonDisplayEventType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}
	
	private final int swigValue;
	
	private static class SwigNext {
		private static int next = 0;
	}
}
