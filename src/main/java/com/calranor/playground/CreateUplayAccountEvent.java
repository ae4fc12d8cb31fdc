/*
 * Wraps a native display event that carries account-creation details in an AccountInfoCreation
 * field. The public constructor passes the given details' native address to the native constructor
 * and owns the resulting event; delete frees the derived object before the base wrapper clears its
 * upcast pointer.
 */
package com.calranor.playground;

public class CreateUplayAccountEvent extends DisplayEvent {
	private long swigCPtr;
	
	protected CreateUplayAccountEvent(long cPtr, boolean cMemoryOwn) {
		// The base wrapper takes the address converted to the DisplayEvent subobject, which can
		// differ from cPtr; this class keeps cPtr for its own calls.
		super(PlaygroundJNI.CreateUplayAccountEvent_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(CreateUplayAccountEvent obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	protected void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				PlaygroundJNI.delete_CreateUplayAccountEvent(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}
	
	public DisplayEvent CreateClone() {
		long cPtr = PlaygroundJNI.CreateUplayAccountEvent_CreateClone(swigCPtr, this);
		return (cPtr == 0) ? null : new DisplayEvent(cPtr, false);
	}
	
	public CreateUplayAccountEvent(AccountInfoCreation accountInfoCreation) {
		// A null accountInfoCreation reaches the native constructor as address 0.
		this(PlaygroundJNI.new_CreateUplayAccountEvent(AccountInfoCreation.getCPtr(accountInfoCreation), accountInfoCreation), true);
	}
	
	public void setM_accountInfoCreation(AccountInfoCreation value) {
		PlaygroundJNI.CreateUplayAccountEvent_m_accountInfoCreation_set(swigCPtr, this, AccountInfoCreation.getCPtr(value), value);
	}
	
	public AccountInfoCreation getM_accountInfoCreation() {
		long cPtr = PlaygroundJNI.CreateUplayAccountEvent_m_accountInfoCreation_get(swigCPtr, this);
		// Returns a non-owning view of the event's field, so deleting it leaves the event's data
		// alone; 0 maps to null.
		return (cPtr == 0) ? null : new AccountInfoCreation(cPtr, false);
	}
}
