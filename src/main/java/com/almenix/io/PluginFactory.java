package com.almenix.io;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Maps a protocol name to a plugin class through PluginsClasses.properties, loaded next to this
 * class. The class needs a public constructor taking a Map.
 */
public class PluginFactory{

    /**
     * Creates a plugin instance.
     * @param protocol Protocol name.
     * @param server Server connection parameter.
     * @param userId User connection parameter.
     * @param password Password connection parameter.
     * @param advSettings Advanced settings parameter.
     * @param lang Language parameter. 
     * @param country Country parameter. 
     * @return Plugin object.
     * @throws PluginException If a plugin error occurs.
    **/
    public static Plugin create(String  protocol,
                                String  server,
                                String  userId,
                                String  password,
                                String  advSettings,
                                String  lang,
                                String  country)
        throws PluginException{
        try{
            // This is a JVM-wide system property, so it applies to every later
            // DocumentBuilderFactory lookup in the process, not only this plugin.
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");

            Properties pluginsProps = new Properties();
            try (InputStream propsIn = PluginFactory.class.getClassLoader().getResourceAsStream(
                "com/almenix/io/PluginsClasses.properties")) {
                pluginsProps.load(propsIn);
            }
            // An unknown protocol gives null here, and Class.forName(null) throws. That exception
            // is caught and reported as a PluginException.
            String pluginClassName = pluginsProps.getProperty(protocol);            
            Class pluginClass = Class.forName(pluginClassName);

            Map params = new HashMap();
            params.put("server", server);
            params.put("userid", userId);
            params.put("password", password);
            // AbstractPluginImpl itself reads neither path_separator nor advSettings.
            params.put("path_separator", "/");
            params.put("advSettings", advSettings);
            params.put("lang", lang);
            params.put("country", country);

            Constructor cons_map = pluginClass.getConstructor(Map.class);

            // An exception thrown by the plugin constructor arrives wrapped in
            // InvocationTargetException.
            return (Plugin) cons_map.newInstance(params);            
            
        } catch (Exception e){
            throw new PluginException("Could not instantiate plugin for protocol " + protocol + ". " + e.toString());
        }
    }

    /**
     * Creates a plugin instance.
     * @param parameters Map of connection parameters.
     * @return Plugin object.
     * @throws PluginException If a plugin error occurs.
     */
    public static Plugin create(Map parameters)
        throws PluginException{

        // A null map throws NullPointerException here, before the try, so it is not wrapped.
        String  protocol = (String)parameters.get("protocol");

        try{
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
            Properties pluginsProps = new Properties();
            try (InputStream propsIn = PluginFactory.class.getClassLoader().getResourceAsStream(
                "com/almenix/io/PluginsClasses.properties")) {
                pluginsProps.load(propsIn);
            }
            String pluginClassName = pluginsProps.getProperty(protocol);            
            Class pluginClass = Class.forName(pluginClassName);
            Constructor cons_map = pluginClass.getConstructor(Map.class);
            // The caller's map is changed, but only after the class and constructor were found.
            // The plugin receives its own copy without "protocol".
            parameters.remove("protocol");
            Map params = new HashMap(parameters);
            return (Plugin) cons_map.newInstance(params);            
            
        } catch (Exception e){
            // The cause is appended so a failure inside the plugin constructor shows its own
            // message, not just the reflection wrapper.
            throw new PluginException("Could not instantiate plugin for protocol " + protocol + ". " + e.toString() + "; " + e.getCause());
        }
    }
}
