// Part of the stand-in for the Facebook sign-in service (its servers can't be reached here): the
// account that it signs in, read from a properties file, stubs/facebook-account.properties unless
// the system property facebook.account names another. "user" and "friend.N" hold an id and a
// name; "pictures" is a folder, beside the file, of profile pictures named ID.png.
package com.facebook;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Account {
    private static File file() {
        return new File(System.getProperty("facebook.account", "stubs/facebook-account.properties"));
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file())) {
            properties.load(reader);
        } catch (IOException e) {
            throw new FacebookException("Can't read the account: " + e.getMessage());
        }
        return properties;
    }

    private static GraphUser user(String entry) {
        String[] idAndName = entry.trim().split("\\s+", 2);
        return new GraphUser(idAndName[0], idAndName.length > 1 ? idAndName[1] : idAndName[0]);
    }

    public static GraphUser user() {
        return user(load().getProperty("user"));
    }

    public static List<GraphUser> friends() {
        Properties properties = load();
        List<GraphUser> friends = new ArrayList<GraphUser>();
        for (int i = 0; properties.getProperty("friend." + i) != null; i++) {
            friends.add(user(properties.getProperty("friend." + i)));
        }
        return friends;
    }

    public static File picture(String id) {
        File folder = new File(file().getAbsoluteFile().getParentFile(), load().getProperty("pictures", "."));
        return new File(folder, id + ".png");
    }
}
