package com.almenix.util;

/**
 * The ChainedException-Class...represents an exception
 * which wraps a target exception
 */
public class ChainedException extends java.lang.Exception {

    /**
     * wrapped target exception (original exception)
     */
    private Throwable targetException;

    /**
     * ChainedException - Default-Constructor
     */
    public ChainedException() {
        // Both the message and the target are null.
        this(null, null);
    }


    /**
     * ChainedException - Constructor with Message
     *
     * @param message The message to describe the exception
     */
    public ChainedException(String message) {
        this(message, null);
    }

    /**
     * ChainedException - Constructor with targetException 
     *
     * @param targetException the targetException
     */
    public ChainedException(Throwable targetException) {
        this(null, targetException);
    }


    /**
     * ChainedException - Constructor with Message and targetException
     *
     * @param message The message to describe the exception
     * @param targetException the targetException 
     */
    public ChainedException(String message, Throwable targetException) {

        super(message, targetException);

        this.targetException = targetException;
    }

    /**
     * setTargetException
     *
     * @param targetException the target exception to set
     */
    public void setTargetException(Throwable targetException) {
        this.targetException = targetException;
    }


    /**
     * getTargetException - Gets the 'targetException'
     *
     * @return <code>Throwable</code> the targetException.
     */
    public Throwable getTargetException() {
        return this.targetException;
    }


    /**
     * getRootException - Returns the root exception.
     *
     * @return <code>Throwable</code> the root exception.
     */
    public Throwable getRootException() {
        Throwable e;

        // Only one level is unwrapped. A target that itself wraps another exception is returned as
        // is.
        if (this.targetException != null)
            e = this.targetException;
        else
            e = this;

        return e;
    }

    /**
     * getMessage - Returns the Message if there is any or if there is no Message returns the message of the targetException.
     *
     * @return <code>String</code> the message
     */
    public String getMessage() {
        String thisMsg = super.getMessage();
        String targetMsg = targetException != null ? targetException.getMessage() : null;
        // Our own message wins unless it is null or empty. Then the target's message is used.
        String response = thisMsg == null || thisMsg.equals("") ? targetMsg : thisMsg;

        // If both messages are empty, fall back to toString(). toString() reads
        // super.getMessage(), not this method, so this does not recurse.
        if (response == null || response.equals(""))
            response = targetException != null ? targetException.toString() : this.toString();

        return response;
    }


    /**
     * toString - Returns a message describing the exception.
     *
     * @return <code>String</code> message describing the exception.
     */
    public String toString() {
        StringBuffer response = new StringBuffer("[");

        response.append(this.getClass().getName()).append(": msg=");
        // The raw message may be null and then appears as "null".
        response.append(super.getMessage());

        // The target's localized message may also be null and then prints as "null".
        if (this.targetException != null)
            response.append("; targetException=").append(this.targetException.getLocalizedMessage());

        response.append("]");

        return response.toString();
    }

}
