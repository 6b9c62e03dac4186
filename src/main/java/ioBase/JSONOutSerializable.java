/*
 * Lets an object write its state into a supplied net.sf.json JSONObject.
 */
package ioBase;

import net.sf.json.JSONObject;

@SuppressWarnings("unused")
public interface JSONOutSerializable
{
	void writeJson(JSONObject out);
	
}
