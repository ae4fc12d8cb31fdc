/* Stand-in for gnustl_shared, the NDK's GNU C++ runtime that the console SDK's native code needs and that
 * com.calranor.jd.phonescoring.smartglass.ApplicationContext loads. The SDK stand-in is plain Java, so the library is
 * empty: the build compiles it with gcc for this machine into target/, which the tests and the example put on
 * java.library.path. */
