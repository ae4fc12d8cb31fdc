/*
 * Base that native code calls back into for device details: the public constructor links this Java
 * object to a new native object, and subclasses can override GetTimezoneID and
 * GetApplicationBundleVersion, each handed a DeviceInfo to work on. Java owns the native object at
 * first, and swigReleaseOwnership or swigTakeOwnership move that ownership, updating the Java flag
 * and the native side together. delete frees the native object at most once and only while it is
 * owned.
 */
package com.calranor.playground;

public class DeviceInfoManagerInterface {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	
	protected DeviceInfoManagerInterface(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(DeviceInfoManagerInterface obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	protected void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				PlaygroundJNI.delete_DeviceInfoManagerInterface(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void swigDirectorDisconnect() {
		// Clearing ownership first makes the following delete drop the address without freeing the
		// native object.
		swigCMemOwn = false;
		delete();
	}
	
	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		PlaygroundJNI.DeviceInfoManagerInterface_change_ownership(this, swigCPtr, false);
	}
	
	public void swigTakeOwnership() {
		swigCMemOwn = true;
		PlaygroundJNI.DeviceInfoManagerInterface_change_ownership(this, swigCPtr, true);
	}
	
	public DeviceInfoManagerInterface() {
		this(PlaygroundJNI.new_DeviceInfoManagerInterface(), true);
		// The link is made only after the delegated constructor has stored the new address and the
		// ownership flag it passes on.
		PlaygroundJNI.DeviceInfoManagerInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
	}
	
	public void GetTimezoneID(DeviceInfo deviceInfoFuture) {
		// deviceInfoFuture is passed as its native address, 0 when null, together with the wrapper
		// itself.
		PlaygroundJNI.DeviceInfoManagerInterface_GetTimezoneID(swigCPtr, this, DeviceInfo.getCPtr(deviceInfoFuture), deviceInfoFuture);
	}
	
	public void GetApplicationBundleVersion(DeviceInfo deviceInfoFuture) {
		PlaygroundJNI.DeviceInfoManagerInterface_GetApplicationBundleVersion(swigCPtr, this, DeviceInfo.getCPtr(deviceInfoFuture), deviceInfoFuture);
	}
}
