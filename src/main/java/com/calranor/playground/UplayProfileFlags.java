/*
 * Maps profile flag constants to the fixed ints 0, 1, 2, 4 and 7, and maps those ints back.
 */
package com.calranor.playground;

public enum UplayProfileFlags {
	kNone(0),
	kAvatar(1),
	kProfileInfo(2),
	kConnection(4),
	kAll(7);

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * The index shortcut works for 0, 1 and 2. For 4 it finds kAll, numbered 7, at index 4 and
	 * falls through to the scan, which returns kConnection. A combination such as 3 matches no
	 * constant and throws IllegalArgumentException.
	 */
	public static UplayProfileFlags swigToEnum(int swigValue) {
		UplayProfileFlags[] swigValues = UplayProfileFlags.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (UplayProfileFlags swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + UplayProfileFlags.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private UplayProfileFlags() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private UplayProfileFlags(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private UplayProfileFlags(UplayProfileFlags swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
