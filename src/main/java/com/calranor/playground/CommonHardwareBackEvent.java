/*
 * Wraps a native hardware-back display event, a DisplayEvent subtype with an integer action field
 * read and written through native accessors. The public constructor allocates and owns the native
 * event; delete frees the derived object, then lets the base wrapper drop its upcast pointer.
 */
package com.calranor.playground;

public class CommonHardwareBackEvent extends DisplayEvent {
	private long swigCPtr;
	
	protected CommonHardwareBackEvent(long cPtr, boolean cMemoryOwn) {
		super(PlaygroundJNI.CommonHardwareBackEvent_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(CommonHardwareBackEvent obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	protected void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				PlaygroundJNI.delete_CommonHardwareBackEvent(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}
	
	public DisplayEvent CreateClone() {
		long cPtr = PlaygroundJNI.CommonHardwareBackEvent_CreateClone(swigCPtr, this);
		// The clone comes back as a base DisplayEvent wrapper with ownership false, so deleting
		// that wrapper does not free the native clone; 0 becomes null.
		return (cPtr == 0) ? null : new DisplayEvent(cPtr, false);
	}
	
	public CommonHardwareBackEvent(int type) {
		this(PlaygroundJNI.new_CommonHardwareBackEvent(type), true);
	}
	
	public void setM_action(int value) {
		PlaygroundJNI.CommonHardwareBackEvent_m_action_set(swigCPtr, this, value);
	}
	
	public int getM_action() {
		return PlaygroundJNI.CommonHardwareBackEvent_m_action_get(swigCPtr, this);
	}
}
