/*
 * Callback that receives both the object an exception came from and the exception itself.
 */
package at.lineapp.cast.service;

public interface IServiceExceptionHandler {
    public void uncaughtException(Object source, Exception e);
}
