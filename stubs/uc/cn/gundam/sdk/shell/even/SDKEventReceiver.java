/* Stand-in for the UC game SDK (billing and sign-in), which no registry serves: only the members the game calls. */
package cn.gundam.sdk.shell.even;

/** The game subclasses this and marks its event handlers with {@link Subscribe}. */
public abstract class SDKEventReceiver {
}
