/*
 * Declares a check and a completion hook, each given an app string.
 */
package in.gida.konnect;

public interface StringCallback {
   boolean canComplete(String app);
   void onComplete(String app);
}
