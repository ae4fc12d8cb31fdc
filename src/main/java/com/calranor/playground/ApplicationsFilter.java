/*
 * Java handle over a native applications filter: each instance holds a native object's address
 * plus a flag saying whether Java must free it, and each accessor forwards that address and this
 * wrapper to PlaygroundJNI. The public constructor allocates and owns a fresh native filter, which
 * delete, called directly or from finalize, frees at most once before zeroing the address. Getters
 * for the vector fields wrap the native field's address without ownership, so deleting those
 * wrappers never frees the field. RemoveDuplicates, Validate and IsEmpty run natively on whatever
 * the fields hold at the time.
 */
package com.calranor.playground;

public class ApplicationsFilter {
	public static final int MAX_APPLICATION_IDS = 50;
	public static final int MAX_PROFILES_IDS = 50;
	public static final int MAX_SPACES_IDS = 25;
	/**
	 * Native object address; 0 after delete, and getCPtr also reports 0 for a null wrapper.
	 */
	private long swigCPtr;
	/**
	 * True when delete must free the native object.
	 */
	protected boolean swigCMemOwn;
	
	protected ApplicationsFilter(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(ApplicationsFilter obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	protected void finalize() {
		delete();
	}
	
	/**
	 * Synchronized so a direct delete and finalize cannot both pass the checks; ownership is
	 * cleared before the native delete so a repeat call only finds address 0.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				PlaygroundJNI.delete_ApplicationsFilter(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public void setNames(StringVector value) {
		PlaygroundJNI.ApplicationsFilter_names_set(swigCPtr, this, StringVector.getCPtr(value), value);
	}
	
	public StringVector getNames() {
		long cPtr = PlaygroundJNI.ApplicationsFilter_names_get(swigCPtr, this);
		// A native 0 maps to null; otherwise the wrapper borrows the field with ownership false,
		// so its own delete never frees it.
		return (cPtr == 0) ? null : new StringVector(cPtr, false);
	}
	
	public void setPlatforms(StringVector value) {
		PlaygroundJNI.ApplicationsFilter_platforms_set(swigCPtr, this, StringVector.getCPtr(value), value);
	}
	
	public StringVector getPlatforms() {
		long cPtr = PlaygroundJNI.ApplicationsFilter_platforms_get(swigCPtr, this);
		return (cPtr == 0) ? null : new StringVector(cPtr, false);
	}
	
	public void setSpaces(GuidVector value) {
		PlaygroundJNI.ApplicationsFilter_spaces_set(swigCPtr, this, GuidVector.getCPtr(value), value);
	}
	
	public GuidVector getSpaces() {
		long cPtr = PlaygroundJNI.ApplicationsFilter_spaces_get(swigCPtr, this);
		return (cPtr == 0) ? null : new GuidVector(cPtr, false);
	}
	
	public void setApplications(GuidVector value) {
		PlaygroundJNI.ApplicationsFilter_applications_set(swigCPtr, this, GuidVector.getCPtr(value), value);
	}
	
	public GuidVector getApplications() {
		long cPtr = PlaygroundJNI.ApplicationsFilter_applications_get(swigCPtr, this);
		return (cPtr == 0) ? null : new GuidVector(cPtr, false);
	}
	
	public void setOffset(int value) {
		PlaygroundJNI.ApplicationsFilter_offset_set(swigCPtr, this, value);
	}
	
	public int getOffset() {
		return PlaygroundJNI.ApplicationsFilter_offset_get(swigCPtr, this);
	}
	
	public void setLimit(int value) {
		PlaygroundJNI.ApplicationsFilter_limit_set(swigCPtr, this, value);
	}
	
	public int getLimit() {
		return PlaygroundJNI.ApplicationsFilter_limit_get(swigCPtr, this);
	}
	
	/**
	 * Allocates a native filter and takes ownership, so it is freed on delete or finalization.
	 */
	public ApplicationsFilter() {
		this(PlaygroundJNI.new_ApplicationsFilter(), true);
	}
	
	public void RemoveDuplicates() {
		PlaygroundJNI.ApplicationsFilter_RemoveDuplicates(swigCPtr, this);
	}
	
	public boolean Validate() {
		return PlaygroundJNI.ApplicationsFilter_Validate(swigCPtr, this);
	}
	
	public boolean IsEmpty() {
		return PlaygroundJNI.ApplicationsFilter_IsEmpty(swigCPtr, this);
	}
}
