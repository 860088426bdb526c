/*
 * Bridges Backendless asynchronous callbacks to blocking code. Pass an instance as the
 * AsyncCallback, then call get(), which waits on the monitor until handleResponse or handleFault
 * marks it complete. It then either returns the result or throws the stored exception.
 */
package com.valtelor.floating.popup.player.tube;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessException;
import com.backendless.exceptions.BackendlessFault;

public class Future<T> implements AsyncCallback<T>
{
    private T result;
    private RuntimeException error;
    private boolean complete;
    private boolean faulted;

    /**
     * Loops on wait() so that a spurious wakeup goes back to waiting. Do not call it on a thread
     * the callback needs, or it never returns.
     */
    public synchronized T get() throws InterruptedException
    {
        while ( !complete )
            wait();

        if( faulted )
            throw error;

        return result;
    }//get() ends

    public synchronized void set( T result ){
        this.result = result;
        complete = true;
        notifyAll();
    }//set() ends

    /**
     * Marks the future complete as well as faulted, so waiting callers wake up and rethrow er.
     */
    public synchronized void fault( RuntimeException er ){
        error = er;
        faulted = true;
        complete = true;
        notifyAll();
    }//fault() ends

    public boolean isComplete(){
        return complete;
    }//isComplete() ends

    public boolean isFault(){
        return faulted;
    }//isFault() end

    @Override
    public void handleResponse( T result ){
        set( result );
    }//handleResponse() ends

    @Override
    public void handleFault( BackendlessFault backendlessFault ){
        // The fault's code and message are wrapped in a BackendlessException so that get() can
        // throw it as a RuntimeException.
        fault( new BackendlessException( backendlessFault.getCode(), backendlessFault.getMessage() ) );
    }//handleFault() ends
}//class ends
