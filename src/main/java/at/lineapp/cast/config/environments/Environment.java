/*
 * Holds one shared BaseEnvironment. instance() returns null until init is called.
 */
package at.lineapp.cast.config.environments;

public class Environment {

	private static BaseEnvironment instance;
	
	public static BaseEnvironment instance()
	{
		return Environment.instance;
	}

	public static void init(BaseEnvironment env)
	{
        instance = env;
	}
}
