/* Stand-in for the UC game SDK (billing and sign-in), which no registry serves: only the members the game calls. */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
	LANDSCAPE, PORTRAIT
}
