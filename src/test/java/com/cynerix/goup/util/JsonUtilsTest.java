/*
 * Exercises JsonUtils against a real loopback HttpServer. A friend feed is fetched and parsed into
 * FriendInfo entries, whose pictures come from the network, the memory cache or the file cache. A
 * failed picture download falls back to the launcher icon, and a failed request shows an alert.
 * The second test checks that JsonUtils and JsonCoreUtils write and read the health graph models
 * identically.
 */
package com.cynerix.goup.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.cynerix.goup.model.FriendInfo;
import com.cynerix.smarttemperature.R;
import com.isobar.isohealth.models.NewFitnessActivity;
import com.isobar.isohealth.models.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts requests for /ann.png, so the test can tell a download from a cache hit.
     */
    private int downloads;

    private static String entry(int type, String more)
    {
        // Every entry has the same user fields and the text PIC, which the test later replaces
        // with a picture URL; only update_type and the extra fields differ.
        return "{\"update_id\":1,\"update_info\":\"Ran\",\"create_on\":\"2024-03-01 08:00\",\"ip\":\"\",\"user_id\":7,"
                + "\"update_on\":\"\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"esn\":\"\",\"picture_url\":\"PIC\","
                + "\"height_cm\":170,\"weight_kg\":60,\"height_in\":67,\"weight_lb\":132.3,\"date_of_birth\":\"\","
                + "\"password\":\"\",\"email\":\"\",\"phone\":\"\",\"gender\":\"F\",\"update_type\":" + type + "," + more + "}";
    }

    private static Bitmap picture(FriendInfo friend)
    {
        return ((BitmapDrawable) friend.getDrawable()).getBitmap();
    }

    @Test
    public void aFriendFeedIsFetchedAndParsedWithPicturesFromTheCachesOrTheServer() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 image has unequal sides, so the width and height show which picture was loaded.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // All three entries share the same /ann.png picture.
        String feed = ("[" + entry(1, "\"map\":{\"distance_mile\":\"1.55\",\"distance_m\":\"2500\",\"path\":[[52,13.5],[52.5,13]]}")
                + "," + entry(2, "\"daily_medal\":{\"medal_type\":2}") + "," + entry(3, "\"life_medal\":{\"medal_type\":17}")
                + "]").replace("PIC", base + "/ann.png");
        // Every path except /feed gets the PNG bytes, and /gone.png gets them with status 404, so
        // that path counts as a failed download.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/feed") ? feed.getBytes() : png.toByteArray();
            downloads += path.equals("/ann.png") ? 1 : 0;
            exchange.sendResponseHeaders(path.equals("/gone.png") ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();

        List<FriendInfo> friends = JsonUtils.jsonToArrayListOfFriendInfo(JsonUtils.returnHttpResult(base + "/feed", context), context);
        assertEquals(3, friends.size());
        FriendInfo run = friends.get(0);
        // The name joins the first and last names, the message is update_info, and the time is
        // create_on as given.
        assertEquals("Ann Lee Ran 2024-03-01 08:00", run.getName() + " " + run.getMessage() + " " + run.getTime());
        assertEquals(1, run.getUpdateType());
        assertArrayEquals(new double[][] { { 52, 13.5 }, { 52.5, 13 } }, run.getMapData());
        // The distance text comes from distance_m, with 2500 shown as 2.5, and not from
        // distance_mile.
        assertEquals("2.5", run.getDistanceTextViewValues());
        // Daily medal type 2 and lifetime medal type 17 must map to these drawables.
        assertEquals(R.drawable.medals_daily_5k, friends.get(1).getDailyImageId());
        assertEquals(R.drawable.medals_lifetime_10000k, friends.get(2).getLifeTimeImageId());
        assertEquals(3, picture(friends.get(2)).getWidth());
        assertEquals(1, downloads); // the later entries' pictures came from memory

        friends = JsonUtils.jsonToArrayListOfFriendInfo(feed, context);
        assertEquals(2, picture(friends.get(0)).getHeight());
        assertEquals(1, downloads); // from the file cache

        // A 404 for the picture leaves the entry with the default drawable rather than failing the
        // parse.
        friends = JsonUtils.jsonToArrayListOfFriendInfo("[" + entry(4, "\"x\":0").replace("PIC", base + "/gone.png") + "]", context);
        assertEquals(48, picture(friends.get(0)).getWidth()); // the launcher icon
        // Empty input yields a sample list whose first entry is named Sample Person.
        assertEquals("Sample Person", JsonUtils.jsonToArrayListOfFriendInfo("", context).get(0).getName());

        // A failed request returns an empty string and posts an alert to the main looper, so the
        // alert appears only after the idle.
        assertEquals("", JsonUtils.returnHttpResult(base + "/gone.png", context));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.httpmessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        server.stop(0);
    }

    @Test
    public void healthGraphModelsGoToAndFromJson()
    {
        NewFitnessActivity activity = new NewFitnessActivity();
        activity.setType("Running");
        activity.setStart_time("Fri, 1 Mar 2024 08:00");
        activity.setDuration(1800.0);
        activity.setAverage_heart_rate(140);
        activity.setTotal_calories(300.5);
        activity.setNotes("park");
        String json = "{\"type\":\"Running\",\"start_time\":\"Fri, 1 Mar 2024 08:00\",\"duration\":1800,"
                + "\"average_heart_rate\":140,\"total_calories\":300.5,\"notes\":\"park\"}";
        ByteArrayOutputStream out = new ByteArrayOutputStream(), coreOut = new ByteArrayOutputStream();
        // Both writers must return the same JSON, with 1800.0 written as 1800. Each must also
        // write it to its stream, so out and coreOut hold one copy each.
        assertEquals(json, new JsonUtils().objectToJson(out, activity));
        assertEquals(json, new JsonCoreUtils().objectToJson(coreOut, activity));
        assertEquals(json + json, out.toString() + coreOut);

        byte[] in = "{\"fitness_activities\":\"/fitnessActivities\",\"userID\":42,\"weight\":\"/weight\"}".getBytes();
        // jsonToObject fills the instance passed in and returns it, and both readers must agree
        // field by field.
        User user = (User) new JsonUtils().jsonToObject(new ByteArrayInputStream(in), new User());
        User core = (User) new JsonCoreUtils().jsonToObject(new ByteArrayInputStream(in), new User());
        for (User u : new User[] { user, core })
        {
            assertEquals("/fitnessActivities", u.getFitness_activities());
            assertEquals(Integer.valueOf(42), u.getUserID());
            assertEquals("/weight", u.getWeight());
        }
        // getResultString reads the result field and gives null when that field is missing.
        assertEquals("1", JsonUtils.getResultString("{\"result\":\"1\"}"));
        assertNull(JsonUtils.getResultString("{}"));
    }
}
