package syteto.femtowebserver.httpd;

/**
 * Defines one sssi class from its class file bytes; a new loader is used for every include.
 */
class HttpdSssiClassLoader extends ClassLoader{

	/**
	 * Defines the whole array as one class; the name must match the one inside the class file
	 * bytes.
	 */
	Class defineClass(String className, byte[] classDefinition){
		return defineClass(className, classDefinition, 0, classDefinition.length);
	}
}
