/*
 * Stand-in for the app's backend: the data it holds, loaded from stubs/server/data/seed.json
 * (dates there are day offsets from the day of the reset) and changed by the requests.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {

    /** A 114 duty-source slot: one half-day of one department, optionally with a doctor. */
    static final class Slot {
        int hos;
        int dept;
        String first;
        LocalDate day;
        String ampm;
        String doc;
        String fee;
        int left;
        String id;
        String key;
    }

    static final class User {
        long id;
        String phone;
        final List<JSONObject> patients = new ArrayList<>();
        final Map<String, JSONObject> favs = new LinkedHashMap<>();
    }

    /** An order: its Order JSON (bean.Order fields) plus what it took. */
    static final class Ord {
        long user;
        JSONObject o;
        Slot slot;
        boolean cancelled;
    }

    final JSONObject seed;
    final LocalDate today = LocalDate.now();
    final Map<Integer, JSONObject> hospitals = new LinkedHashMap<>();
    final Map<Integer, String> depts = new LinkedHashMap<>();
    final Map<String, JSONObject> doctors = new LinkedHashMap<>();
    final Map<String, int[][]> sched = new HashMap<>();
    final List<Slot> slots = new ArrayList<>();
    final List<JSONObject> news = new ArrayList<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> loginCodes = new HashMap<>();
    final Map<Long, String> orderCodes = new HashMap<>();
    final List<Ord> orders = new ArrayList<>();
    final Map<String, List<JSONObject>> evals = new HashMap<>();
    final Map<Integer, List<JSONObject>> comments = new HashMap<>();
    final Random rnd = new Random();
    final Set<String> failing = new HashSet<>();
    long nextUser = 1;
    long nextPatient = 100;
    long nextOrder = 10000001;
    long nextComment = 1;

    Store(Path file) {
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + file.toAbsolutePath(), e);
        }
        for (Object g : seed.getJSONArray("groups")) {
            for (Object d : ((JSONObject) g).getJSONArray("deps")) {
                depts.put(((JSONArray) d).getInteger(0), ((JSONArray) d).getString(1));
            }
        }
        for (Object h : seed.getJSONArray("hospitals")) {
            hospitals.put(((JSONObject) h).getInteger("id"), (JSONObject) h);
        }
        JSONArray names = seed.getJSONArray("names");
        for (Object o : seed.getJSONArray("doctors")) {
            JSONObject d = (JSONObject) o;
            String id = d.getString("id");
            doctors.put(id, d);
            JSONArray sc = d.getJSONArray("sc");
            int[][] cells = new int[sc.size()][2];
            for (int i = 0; i < cells.length; i++) {
                cells[i][0] = sc.getJSONArray(i).getIntValue(0);
                cells[i][1] = sc.getJSONArray(i).getIntValue(1);
            }
            sched.put(id, cells);
            List<JSONObject> list = new ArrayList<>();
            JSONArray texts = seed.getJSONArray("evalTexts");
            int n = Integer.parseInt(id);
            for (int k = 0; k < d.getIntValue("ev"); k++) {
                list.add(Api.o("nickname", names.getString((n + k) % names.size()),
                        "answerdate", String.valueOf(millis(today.minusDays(k * 3L + 1), 10)),
                        "content", texts.getString((n * 3 + k) % texts.size())));
            }
            evals.put(id, list);
        }
        JSONArray texts = seed.getJSONArray("commentTexts");
        JSONArray stars = seed.getJSONArray("commentStars");
        for (JSONObject h : hospitals.values()) {
            List<JSONObject> list = new ArrayList<>();
            int hid = h.getIntValue("id");
            for (int k = 0; k < h.getIntValue("cm"); k++) {
                List<Integer> ds = h.getJSONArray("depts").toJavaList(Integer.class);
                int dept = ds.get(k % ds.size());
                list.add(comment(null, hid, names.getString((hid + k) % names.size()), "", null, dept,
                        stars.getIntValue((hid + k) % stars.size()), texts.getString((hid * 3 + k) % texts.size()),
                        today.minusDays(k * 2L + 1).atTime(10, 0)));
            }
            comments.put(hid, list);
        }
        for (Object o : seed.getJSONArray("duty114")) {
            JSONObject d = (JSONObject) o;
            JSONArray days = d.getJSONArray("days");
            for (int i = 0; i < days.size(); i++) {
                JSONArray day = days.getJSONArray(i);
                for (int j = 0; j < day.size(); j++) {
                    JSONArray s = day.getJSONArray(j);
                    Slot slot = new Slot();
                    slot.hos = d.getIntValue("h");
                    slot.dept = d.getIntValue("d");
                    slot.first = d.getString("fd");
                    slot.day = today.plusDays(i + 1);
                    slot.ampm = s.getString(0);
                    slot.doc = s.getString(1);
                    slot.fee = s.getString(2);
                    slot.left = s.getIntValue(3);
                    slot.id = slot.hos + "-" + slot.dept + "-" + slot.day.toString().replace("-", "") + "-" + j;
                    slot.key = "UPK" + slot.hos + slot.dept + slot.day.toString().replace("-", "") + j;
                    slots.add(slot);
                }
            }
        }
        for (Object o : seed.getJSONArray("news")) {
            news.add((JSONObject) o);
        }
        news.sort((a, b) -> Integer.compare(b.getIntValue("d"), a.getIntValue("d")));
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            User user = new User();
            user.id = u.getLongValue("id");
            user.phone = u.getString("phone");
            users.put(user.id, user);
            nextUser = Math.max(nextUser, user.id + 1);
            for (Object po : u.getJSONArray("patients")) {
                JSONObject p = (JSONObject) po;
                user.patients.add(patient(p.getLongValue("id"), p.getString("n"), p.getString("no"), p.getString("m"), p.getIntValue("is114")));
            }
            for (Object oo : u.getJSONArray("orders")) {
                JSONObject so = (JSONObject) oo;
                JSONObject pat = null;
                for (JSONObject p : user.patients) {
                    if (p.getLongValue("patientId") == so.getLongValue("p")) {
                        pat = p;
                    }
                }
                JSONObject doc = doctors.get(so.getString("doc"));
                Ord ord = order(user, doc, today.plusDays(so.getIntValue("d")), so.getString("ap"), pat.getString("patientName"),
                        pat.getString("patientIdNo"), pat.getString("patientMobileNo"), "￥" + doc.getString("f"), null);
                ord.o.put("commented", so.getIntValue("commented"));
            }
        }
    }

    static long millis(LocalDate d, int hour) {
        return d.atTime(hour, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    String deptName(int id) {
        return depts.getOrDefault(id, "");
    }

    int deptId(String name) {
        for (Map.Entry<Integer, String> e : depts.entrySet()) {
            if (e.getValue().equals(name)) {
                return e.getKey();
            }
        }
        return 0;
    }

    JSONObject hospitalByName(String name) {
        for (JSONObject h : hospitals.values()) {
            if (h.getString("name").equals(name)) {
                return h;
            }
        }
        return null;
    }

    JSONObject hospital(String id) {
        try {
            return hospitals.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The schedule cell of a doctor on a day (index 0 = am, 1 = pm), or null outside the schedule. */
    int[] cell(String doc, LocalDate day) {
        int[][] s = sched.get(doc);
        int i = (int) (day.toEpochDay() - today.toEpochDay()) - 1;
        return s == null || i < 0 || i >= s.length ? null : s[i];
    }

    User user(String token) {
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String code() {
        return String.format("%06d", rnd.nextInt(1000000));
    }

    /** bean.Patient fields; gender and age come from the ID-card number. */
    JSONObject patient(long id, String name, String idNo, String mobile, int is114) {
        int gender = 0;
        Integer age = null;
        if (idNo.matches("\\d{17}[0-9Xx]")) {
            gender = (idNo.charAt(16) - '0') % 2 == 1 ? 1 : 2;
            try {
                LocalDate birth = LocalDate.parse(idNo.substring(6, 10) + "-" + idNo.substring(10, 12) + "-" + idNo.substring(12, 14));
                age = java.time.Period.between(birth, today).getYears();
            } catch (Exception ignored) {
                // an impossible birth date leaves the age unknown
            }
        }
        return Api.o("patientId", id, "patientName", name, "patientIdNo", idNo, "patientMobileNo", mobile,
                "patientGender", gender, "patientAge", age, "is114", is114);
    }

    /** A bean.OrderCommentDO, newest first in its hospital's list. */
    JSONObject comment(Long user, int hos, String patientName, String doctorName, Integer doctorId, int dept, double star,
                       String content, LocalDateTime at) {
        JSONObject h = hospitals.get(hos);
        return Api.o("id", nextComment++, "userInfoId", user, "patientName", patientName, "doctorName", doctorName,
                "doctorId", doctorId, "orderId", null, "hospitalName", h == null ? "" : h.getString("name"),
                "hospitalId", String.valueOf(hos), "departmentId", String.valueOf(dept), "departmentName", deptName(dept),
                "star", star, "content", content, "app", "", "createdAt", at.toString().replace('T', ' ').substring(0, 16));
    }

    /** Makes an order for a doctor's half-day (slot == null) or for a 114 slot, and keeps it. */
    Ord order(User user, JSONObject doc, LocalDate day, String ampm, String patientName, String idNo, String mobile,
              String fee, Slot slot) {
        int hos = slot != null ? slot.hos : doc.getIntValue("h");
        int dept = slot != null ? slot.dept : doc.getIntValue("c");
        JSONObject h = hospitals.get(hos);
        long seq = 1;
        for (Ord o : orders) {
            if (o.o.getString("dutyDate").equals(day.toString()) && o.o.getString("ampm").equals(ampm)
                    && o.o.getString("hospitalId").equals(String.valueOf(hos)) && o.o.getIntValue("departmentId") == dept) {
                seq++;
            }
        }
        boolean am = "上午".equals(ampm);
        Ord ord = new Ord();
        ord.user = user.id;
        ord.slot = slot;
        ord.o = Api.o("orderId", String.valueOf(nextOrder++), "docid", doc == null ? null : doc.getInteger("id"),
                "commented", 0, "is_gua_hao", slot == null, "ampm", ampm, "orderStatus", 1, "canCancel", true, "expired", 0,
                "hospitalId", String.valueOf(hos), "hospitalName", h.getString("name"), "departmentId", dept,
                "departmentName", deptName(dept), "doctorTitle", doc == null ? "普通号" : doc.getString("n"),
                "doctorSkill", doc == null ? "" : doc.getString("a"), "patientName", patientName, "patientIdNo", idNo,
                "patientMobileNo", mobile, "recognitionCode", String.format("%08d", rnd.nextInt(100000000)), "fee", fee,
                "offerTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '), "dutyDate", day.toString(),
                "dutyCode", am ? 1 : 2, "offTime", am ? "08:00-11:30" : "13:30-17:00", "offerAddress", h.getString("addr"),
                "numericalSequence", String.valueOf(seq), "temporalSequence", LocalTime.of(am ? 8 : 13, 30).plusMinutes((seq - 1) * 10).toString(),
                "needTs", true, "needNs", true);
        orders.add(ord);
        return ord;
    }

    /** The app's rule (OrderAdapter): a visit is past after 11:30 (上午) or 18:00 of its day. */
    boolean past(JSONObject o) {
        LocalDate d = LocalDate.parse(o.getString("dutyDate"));
        return d.atTime("上午".equals(o.getString("ampm")) ? LocalTime.of(11, 30) : LocalTime.of(18, 0)).isBefore(LocalDateTime.now());
    }
}
