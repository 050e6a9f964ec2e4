/*
 * Stand-in for the native game engine libgrannysmith. The real engine renders the game and calls
 * Main.command(String) through JNI; here it only has to load, so that System.loadLibrary("grannysmith")
 * in InitIap and Main succeeds. The start (stubs/host/Start.java) plays the engine's part from Java.
 */

/* JNI_VERSION_1_6, written out so that no JDK header is needed */
int JNI_OnLoad(void *vm, void *reserved)
{
	return 0x00010006;
}
