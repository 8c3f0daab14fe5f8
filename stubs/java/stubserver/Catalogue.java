// Backend stand-in (not the real service): the content catalogue read from stubs/server-data/catalogue.json
// and the placeholder media under stubs/server-data/media/, whose md5 sums are computed at load time.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Catalogue {
    static final String BASE = "$BASE";

    static class Lesson {
        int id, calorie, duration, intensity;
        String title, desc, keywords, image, clip, difficulty, finish_user;
        boolean locked, trysee;
        List<String> tags = new ArrayList<>();
        List<Integer> goals = new ArrayList<>(), actions = new ArrayList<>();
    }

    static class Action {
        int id, seconds, reps;
        String title, subtitle, group, image, video, audio, comment;
        List<String> tips = new ArrayList<>();
    }

    static class Tag { String id, title; }

    static class Subject { String id, title, img, mark; List<Integer> lessons = new ArrayList<>(); }

    static class Plan { String id, title, desc, img, mark; boolean vip; List<Integer> days = new ArrayList<>(); }

    static class LessonClass { int id; String title, ui_type; List<Integer> lessons = new ArrayList<>(); JsonObject custom; }

    static class CustomPlan { int days; Map<String, String> titles; String image, rest_tip; }

    static class Data {
        List<Lesson> lessons; List<Action> actions; List<Tag> tags; List<Subject> subjects; List<Plan> plans;
        List<LessonClass> classes; CustomPlan custom_plan;
        int rest_seconds, max_hot_plans, renew_days;
        String bgm, rest_image;
        JsonObject workout, discovery, pay_page, online_config, pages, ad_slots;
        JsonArray instruction_banners, tips, products, marketing, screens;
    }

    final Data d;
    final File mediaDir;
    final Map<String, String> md5 = new HashMap<>();
    final Map<String, Long> size = new HashMap<>();

    Catalogue(File dataDir) throws IOException {
        try (Reader r = Files.newBufferedReader(new File(dataDir, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, Data.class);
        }
        mediaDir = new File(dataDir, "media");
        File[] files = mediaDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isFile()) continue;
                byte[] b = Files.readAllBytes(f.toPath());
                md5.put(f.getName(), md5Hex(b));
                size.put(f.getName(), (long) b.length);
            }
        }
        // a lesson lasts as long as its player script: 3 s lead-in, the actions, a rest and a 1 s gap between actions
        for (Lesson l : d.lessons) {
            int n = 0;
            l.duration = 3;
            for (Integer id : l.actions) {
                Action a = action(id);
                if (a == null) continue;
                l.duration += a.seconds + (n++ > 0 ? d.rest_seconds + 1 : 0);
            }
        }
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL of a media file; the $BASE marker is replaced by the running server's base URL when a reply is written. */
    String url(String file) {
        if (file == null || file.isEmpty() || !md5.containsKey(file)) return file == null ? "" : file;
        return BASE + "/media/" + file;
    }

    String md5(String file) {
        String m = md5.get(file);
        return m == null ? "" : m;
    }

    /** Deep copy of a catalogue section with every bare media file name turned into its URL. */
    JsonElement resolve(JsonElement e) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isString() && md5.containsKey(p.getAsString()) ? new JsonPrimitive(url(p.getAsString())) : p;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), resolve(en.getValue()));
        return o;
    }

    Lesson lesson(int id) {
        for (Lesson l : d.lessons) if (l.id == id) return l;
        return null;
    }

    Lesson lesson(String id) {
        try {
            return lesson(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    Action action(int id) {
        for (Action a : d.actions) if (a.id == id) return a;
        return null;
    }

    Plan plan(String id) {
        for (Plan p : d.plans) if (p.id.equals(id)) return p;
        return null;
    }

    Subject subject(String id) {
        for (Subject s : d.subjects) if (s.id.equals(id)) return s;
        return null;
    }

    Tag tag(String id) {
        for (Tag t : d.tags) if (t.id.equals(id)) return t;
        return null;
    }

    LessonClass lessonClass(String id) {
        for (LessonClass c : d.classes) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    JsonObject product(String id) {
        for (JsonElement e : d.products) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("product_id").getAsString().equals(id)) return p;
        }
        return null;
    }

    List<Lesson> lessons(List<Integer> ids) {
        List<Lesson> out = new ArrayList<>();
        for (Integer i : ids) {
            Lesson l = lesson(i);
            if (l != null) out.add(l);
        }
        return out;
    }

    String router(Lesson l) {
        return "/app/details?lesson_id=" + l.id + "&locked=" + l.locked + "&trysee=" + l.trysee;
    }
}
