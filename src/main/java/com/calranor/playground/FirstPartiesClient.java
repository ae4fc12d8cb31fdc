/*
 * Wraps a handle to an object that holds first-party clients. Register adds a
 * FirstPartyClientInterface, Unregister drops one by integer id, and GetFirstParty looks one up by
 * id. Init (with Properties), Update and Uninit forward to PlaygroundJNI in the same way, each
 * passing this wrapper's handle along with the wrapper itself.
 */
package com.calranor.playground;

public class FirstPartiesClient {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FirstPartiesClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartiesClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_FirstPartiesClient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void Register(FirstPartyClientInterface client) {
    PlaygroundJNI.FirstPartiesClient_Register(swigCPtr, this, FirstPartyClientInterface.getCPtr(client), client);
  }

  public void Unregister(int firstPartyId) {
    PlaygroundJNI.FirstPartiesClient_Unregister(swigCPtr, this, firstPartyId);
  }

  public void Init(Properties properties) {
    PlaygroundJNI.FirstPartiesClient_Init(swigCPtr, this, Properties.getCPtr(properties), properties);
  }

  public void Uninit() {
    PlaygroundJNI.FirstPartiesClient_Uninit(swigCPtr, this);
  }

  public void Update() {
    PlaygroundJNI.FirstPartiesClient_Update(swigCPtr, this);
  }

  public FirstPartyClientInterface GetFirstParty(int firstPartyId) {
    // The returned handle is wrapped with ownership false, so deleting or collecting the wrapper
    // leaves the object in place. A wrapper is built even when the handle is 0.
    return new FirstPartyClientInterface(PlaygroundJNI.FirstPartiesClient_GetFirstParty(swigCPtr, this, firstPartyId), false);
  }

}
