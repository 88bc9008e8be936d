package app.main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Desktop side of loading: background work, and the previous version's data, which was a Unity game
 * whose PlayerPrefs file sits in the user's config folder.
 */
public class DesktopLoader {

    public void runInBackground(Runnable work) {
        new Thread(work, "loader").start();
    }

    /**
     * Reads the Unity PlayerPrefs file: int prefs go into counters, the rest into data. Nothing when
     * the file is absent.
     */
    public void readLegacyData(Map<String, String> data, Map<String, Integer> counters) {
        File file = new File(System.getProperty("user.home"), ".config/unity3d/AcmeStudio/AcmeMastermind/prefs");
        if (!file.exists()) {
            return;
        }
        try {
            NodeList prefs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("pref");
            for (int i = 0; i < prefs.getLength(); i++) {
                Element pref = (Element) prefs.item(i);
                String name = pref.getAttribute("name");
                String value = pref.getTextContent().trim();
                switch (pref.getAttribute("type")) {
                    case "int": counters.put(name, Integer.parseInt(value)); break;
                    // Unity keeps string prefs Base64-encoded in this file.
                    case "string": data.put(name, new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8)); break;
                    default: data.put(name, value);
                }
            }
        } catch (Exception e) {
            System.out.println("Could not read legacy data: " + e);
        }
    }
}
