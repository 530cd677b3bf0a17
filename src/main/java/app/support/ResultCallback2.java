/*
 * Callback interface reporting an AuthAction together with whether it succeeded.
 */
package app.support;

public interface ResultCallback2 {
	public void onResult(AuthAction action, boolean success);
}
