/*
 * Stand-in for the app's backend: the replies, one per path (wap.php: one per `op`), each computed
 * from the request and the Store. JSON keys are the property names of the app's beans.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

final class Api {

    private static Store s;
    private static Backend.Req r;
    private static final String MOBILE = "1\\d{10}";
    private static final String ID_NO = "\\d{17}[0-9Xx]";
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static synchronized void reset(Store store) {
        s = store;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static Object[] handle(Backend.Req req) {
        String lower = req.path.toLowerCase();
        if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)") || lower.startsWith("/images/") || lower.startsWith("/uploads/")) {
            return new Object[]{200, "image/png", Backend.PNG};
        }
        Object out;
        synchronized (Api.class) {
            r = req;
            String key = req.path.equals("/wap.php") ? "op:" + req.get("op") : req.path.substring(1);
            if (s.failing.contains(key)) {
                return new Object[]{0, "", ""};
            }
            out = route(key);
        }
        if (out == null) {
            return new Object[]{404, "application/json;charset=utf-8", "{\"status\":0,\"msg\":\"not found\"}"};
        }
        if (out instanceof String) {
            return new Object[]{200, "text/html;charset=utf-8", out};
        }
        return new Object[]{200, "application/json;charset=utf-8", JSON.toJSONString(out)};
    }

    private static Object route(String key) {
        switch (key) {
            case "op:listtype": return o("status", 1, "type", s.seed.getString("jumpType"));
            case "op:departments": return departments();
            case "hospital/getyycat": return hotDepartments();
            case "op:hospitallistx": return hospitalList();
            case "hospital/localHospital": return localHospitals();
            case "hospital/department": return departmentHospitals();
            case "op:getdoc_bjyyghw": return hospitalDoctors();
            case "op:getdoc":
            case "hospital/getdoc": return doctors();
            case "op:docshow": return docShow();
            case "op:getdoctimexx": return docTimes(true);
            case "op:getdoctimex": return docTimes(false);
            case "op:get_hospital_address": return address();
            case "op:tip": return o("status", 1, "text1", s.seed.getJSONObject("tips").getString("text1"), "text2", s.seed.getJSONObject("tips").getString("text2"));
            case "op:get_yybanner": return banners();
            case "op:get_news":
            case "hospital/get_news": return news();
            case "op:gethospitalbyname": return searchHospitals();
            case "op:getcode": return loginCode();
            case "op:login": return login();
            case "op:feedback": return feedback();
            case "hospital/comments": return comments();
            case "hospital/detail": return hospitalDetail();
            case "hospital/depts": return hospitalDepts();
            case "hospital/doceval": return docEvals();
            case "get_duty_source": return dutySources();
            case "get_duty_source_list": return dutySlots();
            case "operate": return operate();
            case "patients": return patients();
            case "createPatient": return createPatient();
            case "delete_patient": return deletePatient();
            case "createMyOrder": return createMyOrder();
            case "getCode": return orderCode();
            case "createOrder": return createOrder();
            case "userOrders": return userOrders();
            case "cancelMyOrder": return cancelOrder();
            case "commentOrder": return commentOrder();
            case "user/collection/exits":
            case "user/collection/save":
            case "user/collection/cancel": return collect(key.substring(16));
            case "user/collection/list": return collections();
            case "checkVersion": return version();
            case "index.php": return article();
            case "__backend/reset": Backend.resetLocal(); return o("status", 1);
            case "__backend/jumptype": s.seed.put("jumpType", r.get("type")); return o("status", 1);
            case "__backend/fail": s.failing.add(r.get("key")); return o("status", 1);
            case "__backend/version": Backend.setVersionLocal(num(r.get("code"), 0)); return o("status", 1);
            default:
                JSONObject pg = s.seed.getJSONObject("pages").getJSONObject(key);
                return pg == null ? null : page(pg.getString("title"), pg.getString("body"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The page (1-based `page`, `size` or 10) of a list. */
    private static <T> List<T> page(List<T> all) {
        int page = Math.max(1, num(r.get("page"), 1));
        int size = Math.min(100, Math.max(1, num(r.get("size"), 10)));
        int from = (page - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String img(String kind, Object id) {
        return r.base + "images/" + kind + "/" + id + ".png";
    }

    private static String week(LocalDate d) {
        return WEEK[d.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()];
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int booked(Predicate<Store.Ord> p) {
        int n = 0;
        for (Store.Ord o : s.orders) {
            if (!o.cancelled && p.test(o)) {
                n++;
            }
        }
        return n;
    }

    private static String cellText(int left) {
        return left < 0 ? "停诊" : left == 0 ? "约满" : "剩余" + left;
    }

    private static int titleRank(String t) {
        return t.startsWith("主任") ? 4 : t.startsWith("副主任") ? 3 : t.startsWith("主治") ? 2 : 1;
    }

    private static List<String> hospitalDeptNames(JSONObject h) {
        List<String> names = new ArrayList<>();
        for (Integer id : h.getJSONArray("depts").toJavaList(Integer.class)) {
            names.add(s.deptName(id));
        }
        return names;
    }

    private static Store.User user() {
        return s.user(r.get("token"));
    }

    // ---------------------------------------------------------------- departments and hospitals

    private static Object departments() {
        JSONArray groups = new JSONArray();
        for (Object g : s.seed.getJSONArray("groups")) {
            JSONArray deps = new JSONArray();
            for (Object d : ((JSONObject) g).getJSONArray("deps")) {
                deps.add(o("standardDepartmentId", ((JSONArray) d).getInteger(0), "standardDepartmentName", ((JSONArray) d).getString(1)));
            }
            groups.add(o("standardDepartmentGroupId", ((JSONObject) g).getInteger("id"),
                    "standardDepartmentGroupName", ((JSONObject) g).getString("name"), "standardDepartments", deps));
        }
        return o("result", 1, "message", "", "obj", groups);
    }

    private static Object hotDepartments() {
        JSONArray data = new JSONArray();
        for (Integer id : s.seed.getJSONArray("hot").toJavaList(Integer.class)) {
            data.add(o("sId", String.valueOf(id), "name", s.deptName(id), "img", img("dept", id)));
        }
        return o("status", 1, "data", data);
    }

    private static Object hospitalList() {
        String cat = r.get("catname");
        double lat = dbl(r.get("lat"));
        double lng = dbl(r.get("lng"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : s.hospitals.values()) {
            List<String> names = hospitalDeptNames(h);
            if (!cat.isEmpty() && !names.contains(cat)) {
                continue;
            }
            int hid = h.getIntValue("id");
            double d = Math.round(km(lat, lng, h.getDoubleValue("lat"), h.getDoubleValue("lng")) * 100) / 100.0;
            rows.add(o("hospitalid", String.valueOf(hid), "hospitalname", h.getString("name"), "levelName", h.getString("level"),
                    "distance", d, "lat", h.getString("lat"), "lng", h.getString("lng"), "gl", h.getString("gl"),
                    "num", String.valueOf(h.getIntValue("num") + booked(o -> o.o.getString("hospitalId").equals(String.valueOf(hid)))),
                    "pic", img("hospital", hid), "yibao", h.getString("yibao"), "tag", h.getString("tag"),
                    "hotcatname", String.join(" ", names.subList(0, Math.min(2, names.size())))));
        }
        rows.sort(Comparator.comparingDouble(j -> j.getDoubleValue("distance")));
        return o("status", 1, "data", page(rows));
    }

    /** The hospitals holding a department, in seed order. */
    private static List<JSONObject> holding(int dept) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject h : s.hospitals.values()) {
            if (h.getJSONArray("depts").toJavaList(Integer.class).contains(dept)) {
                list.add(h);
            }
        }
        return list;
    }

    /** bean.Hospital rows of the hospitals holding the department `catname`. */
    private static Object localHospitals() {
        int dept = s.deptId(r.get("catname"));
        JSONArray data = new JSONArray();
        for (JSONObject h : holding(dept)) {
            JSONObject row = hospitalRow(h);
            row.put("departmentId", String.valueOf(dept));
            row.put("departName", s.deptName(dept));
            data.add(row);
        }
        return o("status", 1, "data", data);
    }

    /** bean.HospitalResult114: ten hospitals holding `departmentId` from the offset `from`, each with that department. */
    private static Object departmentHospitals() {
        int dept = num(r.get("departmentId"), 0);
        List<JSONObject> all = holding(dept);
        int from = Math.max(0, num(r.get("from"), 0));
        JSONArray list = new JSONArray();
        for (JSONObject h : all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()))) {
            int hid = h.getIntValue("id");
            list.add(o("id", hid, "name", h.getString("name"), "countyName", h.getString("county"), "fhTime", h.getString("fh"),
                    "hospitalLevelName", h.getString("level"), "star", (float) summary(hid)[0],
                    "center", h.getString("lng") + "," + h.getString("lat"), "portrait", img("hospital", hid),
                    "departments", new JSONArray(List.of(o("id", dept, "name", s.deptName(dept))))));
        }
        return o("end", from + 10 >= all.size(), "plHospital", list);
    }

    private static JSONObject hospitalDto(JSONObject h) {
        return o("userid", h.getString("id"), "yyname", h.getString("name"), "levelName", h.getString("level"),
                "yibao", "1".equals(h.getString("yibao")) ? "医保定点" : "", "env", h.getString("env"), "service", h.getString("service"),
                "intro", h.getString("intro"), "honor", h.getString("honor"), "feature", h.getString("feature"),
                "img", img("hospital", h.getString("id")), "yyprofile", h.getString("intro"));
    }

    private static Object hospitalDoctors() {
        JSONObject h = s.hospital(r.get("hospitalid"));
        if (h == null) {
            return o("status", 0, "data", new JSONArray(), "data2", new JSONArray(), "cat", new JSONArray());
        }
        int hid = h.getIntValue("id");
        JSONArray cats = new JSONArray();
        for (Integer id : h.getJSONArray("depts").toJavaList(Integer.class)) {
            cats.add(o("catid", String.valueOf(id), "catname", s.deptName(id)));
        }
        String cat = r.get("catname");
        List<JSONObject> own = new ArrayList<>();
        List<JSONObject> guests = new ArrayList<>();
        for (JSONObject d : s.doctors.values()) {
            if (d.getIntValue("h") == hid && (cat.isEmpty() || s.deptName(d.getIntValue("c")).equals(cat))) {
                own.add(doctor(d));
            } else if (d.getIntValue("g") == hid) {
                guests.add(doctor(d));
            }
        }
        boolean gl = !"0".equals(h.getString("gl"));
        JSONObject hos = o("hospitalid", h.getString("id"), "userid", h.getString("id"), "hospitalname", h.getString("name"),
                "yyname", h.getString("name"), "levelName", h.getString("level"), "intro", h.getString("intro"),
                "yyaddress", h.getString("addr"), "yylabel", h.getString("label"), "yibao", h.getString("yibao"),
                "gl", h.getString("gl"), "img", img("hospital", hid), "avatar", img("hospital", hid));
        return o("status", 1, "hospital", hos, "cat", cats, "data", gl ? guests : page(own), "data2", gl ? page(own) : new JSONArray());
    }

    /** bean.Doctor / bean.Doctor2 fields. */
    private static JSONObject doctor(JSONObject d) {
        JSONObject h = s.hospitals.get(d.getIntValue("h"));
        JSONObject g = s.hospitals.get(d.getIntValue("g"));
        String id = d.getString("id");
        return o("userid", id, "username", d.getString("n"), "title", d.getString("t"), "catname", s.deptName(d.getIntValue("c")),
                "hospitalid", h.getString("id"), "hospital", h.getString("name"), "gl_hospital", g == null ? "" : g.getString("name"),
                "oldhospital", "", "adept", d.getString("a"), "intro", d.getString("i"), "honor", d.getString("tt"),
                "praise", d.getString("at"), "cost", d.getString("f"), "cost2", d.getString("f2"), "yibao", d.getString("y"),
                "num", String.valueOf(d.getIntValue("num") + booked(o -> id.equals(String.valueOf(o.o.get("docid"))))),
                "star", d.getDoubleValue("s"), "doctag", d.getString("tag"), "avatar", img("doctor", id), "photo", img("doctor", id));
    }

    private static Object doctors() {
        String hid = r.get("hospitalid");
        JSONObject h = hid.isEmpty() ? null : s.hospital(hid);
        if (!hid.isEmpty() && h == null) {
            return o("status", 0, "data", new JSONArray());
        }
        String cat = r.get("catname");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : s.doctors.values()) {
            if ((h == null || d.getIntValue("h") == h.getIntValue("id")) && (cat.isEmpty() || s.deptName(d.getIntValue("c")).equals(cat))) {
                list.add(doctor(d));
            }
        }
        switch (r.get("orderby")) {
            case "yibao": list.sort(Comparator.comparing(j -> !"1".equals(j.getString("yibao")))); break;
            case "title": list.sort(Comparator.comparingInt(j -> -titleRank(j.getString("title")))); break;
            case "praise": list.sort(Comparator.comparingDouble(j -> -j.getDoubleValue("star"))); break;
            default: break;
        }
        return o("status", 1, "data", page(list), "hospital", h == null ? null : hospitalDto(h));
    }

    private static Object docShow() {
        JSONObject d = s.doctors.get(r.get("yid"));
        if (d == null) {
            return o("status", "0");
        }
        JSONObject doc = doctor(d);
        return o("status", "1", "userid", d.getString("id"), "username", d.getString("n"), "ysclinicaltitles", d.getString("t"),
                "ysteachingtitles", d.getString("tt"), "ysadmissionsnum", doc.getString("num"), "yspraise", d.getString("at"),
                "yseffect", d.getString("e"), "ysattitude", d.getString("at"), "ysintroduction", d.getString("i").isEmpty() ? "" : "医生简介：" + d.getString("i"),
                "ysintroductionone", d.getString("i"), "ysadept", d.getString("a").isEmpty() ? "" : "擅长：" + d.getString("a"), "photo", doc.getString("photo"),
                "num", String.valueOf(s.evals.get(d.getString("id")).size()), "catname", doc.getString("catname"),
                "catid", d.getString("c"), "gl_hospital", doc.getString("gl_hospital"), "previoushosname", "",
                "gettime", "", "yyname", doc.getString("hospital"), "hospitalid", doc.getString("hospitalid"),
                "yibao", d.getString("y"), "cost", d.getString("f"), "cost2", d.getString("f2"));
    }

    private static Object docTimes(boolean cells) {
        int[][] sc = s.sched.get(r.get("yid"));
        if (sc == null) {
            return o("status", 0, "data", new JSONArray());
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < sc.length; i++) {
            LocalDate day = s.today.plusDays(i + 1);
            if (cells) {
                data.add(o("date", day.toString().substring(5), "week", week(day), "am", cellText(sc[i][0]),
                        "pm", cellText(sc[i][1]), "dateline", day.toString()));
            } else {
                for (int k = 0; k < 2; k++) {
                    if (sc[i][k] > 0) {
                        data.add(day + " " + (k == 0 ? "上午" : "下午"));
                    }
                }
            }
        }
        return o("status", 1, "data", data);
    }

    private static Object address() {
        JSONObject h = s.hospitalByName(r.get("id"));
        if (h == null) {
            h = s.hospital(r.get("id"));
        }
        return h == null ? o("status", 0, "msg", "未找到该医院")
                : o("status", 1, "data", o("id", h.getString("id"), "name", h.getString("name"), "address", h.getString("addr")));
    }

    private static Object searchHospitals() {
        String name = r.get("name");
        JSONArray data = new JSONArray();
        for (JSONObject h : name.isEmpty() ? Collections.<JSONObject>emptyList() : s.hospitals.values()) {
            if (h.getString("name").contains(name)) {
                int hid = h.getIntValue("id");
                boolean has114 = s.slots.stream().anyMatch(x -> x.hos == hid);
                JSONObject row = hospitalRow(h);
                row.put("isGuaHao", h.containsKey("isGuaHao") ? h.getIntValue("isGuaHao") : has114 ? 2 : 1);
                data.add(row);
            }
        }
        return o("status", data.isEmpty() ? 0 : 1, "data", data);
    }

    /** bean.Hospital fields of a seed hospital. */
    private static JSONObject hospitalRow(JSONObject h) {
        int hid = h.getIntValue("id");
        return o("hospitalId", hid, "name", h.getString("name"), "levelName", h.getString("level"),
                "countyName", h.getString("county"), "fhTime", h.getString("fh"), "pic", img("hospital", hid),
                "yibao", h.getString("yibao"), "lat", h.getString("lat"), "lng", h.getString("lng"),
                "gl", h.getString("gl"), "star", (float) summary(hid)[0]);
    }

    /** [average star, share of stars >= 4] of a hospital's comments. */
    private static double[] summary(int hid) {
        List<JSONObject> list = s.comments.getOrDefault(hid, new ArrayList<>());
        double sum = 0;
        int good = 0;
        for (JSONObject c : list) {
            sum += c.getDoubleValue("star");
            good += c.getDoubleValue("star") >= 4 ? 1 : 0;
        }
        return list.isEmpty() ? new double[]{0, 0}
                : new double[]{Math.round(sum / list.size() * 10) / 10.0, Math.round(good * 100.0 / list.size()) / 100.0};
    }

    private static Object comments() {
        JSONObject h = s.hospital(r.get("hospitalId"));
        if (h == null) {
            return o("code", 0, "msg", "医院不存在");
        }
        int hid = h.getIntValue("id");
        double[] sum = summary(hid);
        List<JSONObject> list = s.comments.get(hid);
        return o("code", 1, "msg", "", "data", o("count", list.size(), "agv", sum[0], "positiveRating", sum[1],
                "desc", h.getString("intro"), "hospitalLogo", img("hospital", hid), "levelName", h.getString("level"),
                "comments", page(list)));
    }

    private static Object hospitalDetail() {
        JSONObject h = s.hospital(r.get("hospitalId"));
        return h == null ? o("code", 0, "msg", "医院不存在")
                : o("code", 1, "msg", "", "data", o("hospitalId", h.getIntValue("id"), "name", h.getString("name"),
                "levelName", h.getString("level"), "address", h.getString("addr"), "instruction",
                h.getString("intro") + "<p>医院荣誉：" + h.getString("honor") + "</p><p>特色科室：" + h.getString("feature") + "</p>"));
    }

    private static Object hospitalDepts() {
        JSONObject h = s.hospital(r.get("hospitalId"));
        JSONArray data = new JSONArray();
        if (h == null) {
            return o("code", 0, "msg", "医院不存在", "data", data);
        }
        List<Integer> own = h.getJSONArray("depts").toJavaList(Integer.class);
        for (Object g : s.seed.getJSONArray("groups")) {
            JSONArray deps = new JSONArray();
            for (Object d : ((JSONObject) g).getJSONArray("deps")) {
                if (own.contains(((JSONArray) d).getInteger(0))) {
                    deps.add(o("departmentId", ((JSONArray) d).getInteger(0), "departmentName", ((JSONArray) d).getString(1)));
                }
            }
            if (!deps.isEmpty()) {
                data.add(o("departmentGroupId", ((JSONObject) g).getInteger("id"), "departmentGroupName",
                        ((JSONObject) g).getString("name"), "departments", deps));
            }
        }
        return o("code", 1, "msg", "", "data", data);
    }

    private static Object docEvals() {
        List<JSONObject> list = s.evals.get(r.get("yid"));
        return list == null ? o("status", "0", "data", new JSONArray()) : list.isEmpty() ? o("status", "1") : o("status", "1", "data", page(list));
    }

    // ---------------------------------------------------------------- 114 duty sources

    private static List<Store.Slot> slotsOf(boolean byDay) {
        int dept = num(r.get("departmentId"), 0);
        if (dept == 0) {
            dept = s.deptId(r.get("departmentName"));
        }
        List<Store.Slot> list = new ArrayList<>();
        for (Store.Slot x : s.slots) {
            if (String.valueOf(x.hos).equals(r.get("hospitalId")) && x.dept == dept
                    && (!byDay || x.day.toString().equals(r.get("dutyDate")))) {
                list.add(x);
            }
        }
        return list;
    }

    private static Object dutySources() {
        JSONObject h = s.hospital(r.get("hospitalId"));
        List<Store.Slot> list = slotsOf(false);
        if (h == null || list.isEmpty()) {
            return o("result", 0, "message", h == null ? "医院不存在" : "暂无号源", "obj", new JSONArray());
        }
        Map<LocalDate, Integer> days = new TreeMap<>();
        for (Store.Slot x : list) {
            days.merge(x.day, Math.max(0, x.left), Integer::sum);
        }
        JSONArray obj = new JSONArray();
        Store.Slot first = list.get(0);
        for (Map.Entry<LocalDate, Integer> e : days.entrySet()) {
            obj.add(o("dutyDate", e.getKey().toString(), "yueman", e.getValue() > 0 ? "有号" : "约满",
                    "departmentName", s.deptName(first.dept), "departmentId", String.valueOf(first.dept),
                    "firstDeptCode", first.first, "hospitalId", String.valueOf(first.hos), "hasDuty", e.getValue() > 0 ? 1 : 0));
        }
        return o("result", 1, "message", h.getString("name") + " " + s.deptName(first.dept) + "：近7日号源，每日" + h.getString("fh") + "放号", "obj", obj);
    }

    private static Object dutySlots() {
        JSONArray obj = new JSONArray();
        for (Store.Slot x : slotsOf(true)) {
            JSONObject d = s.doctors.get(x.doc);
            obj.add(o("dutySourceId", x.id, "uniProductKey", x.key, "dutyDate", x.day.toString(), "week", week(x.day),
                    "ampm", x.ampm, "yuyue", cellText(x.left), "doctorId", x.doc, "doctorName", d == null ? "普通号" : d.getString("n"),
                    "doctorSkill", d == null ? "" : d.getString("a"), "fee", x.fee, "firstDeptCode", x.first));
        }
        return o("result", 1, "message", obj.isEmpty() ? "当日无号源" : "", "obj", obj);
    }

    private static Object operate() {
        String url = s.seed.getJSONObject("operate").getString(r.get("tag"));
        return url == null ? o("status", 0, "msg", "未知操作") : o("status", 1, "data", o("tag", r.get("tag"), "content", url));
    }

    // ---------------------------------------------------------------- home, news, web pages

    private static Object banners() {
        JSONArray data = new JSONArray();
        for (Object b : s.seed.getJSONArray("banners")) {
            JSONObject j = (JSONObject) b;
            data.add(o("banner", r.base + j.getString("img"), "title", j.getString("title"),
                    "url", j.getString("url").isEmpty() ? "" : r.base + j.getString("url")));
        }
        return o("status", 1, "data", data);
    }

    private static Object news() {
        String cat = r.get("catid");
        String hos = r.get("hospital");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : s.news) {
            JSONObject h = s.hospitals.get(n.getIntValue("h"));
            if ((cat.isEmpty() || cat.equals(n.getString("c"))) && (hos.isEmpty() || h != null && h.getString("name").equals(hos))) {
                list.add(o("id", n.getString("id"), "catid", n.getString("c"), "title", n.getString("t"),
                        "content", "<p>" + n.getString("x") + "</p>", "photo", r.base + "images/news/" + n.getString("id") + ".jpg",
                        "inputtime", s.today.plusDays(n.getIntValue("d")).toString()));
            }
        }
        return o("status", 1, "data", page(list));
    }

    private static Object article() {
        for (JSONObject n : s.news) {
            if (n.getString("id").equals(r.get("id")) && (r.get("catid").isEmpty() || n.getString("c").equals(r.get("catid")))) {
                return page(n.getString("t"), "<p>" + s.today.plusDays(n.getIntValue("d")) + "</p><p>" + esc(n.getString("x")) + "</p>");
            }
        }
        return null;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static Object version() {
        JSONObject v = s.seed.getJSONObject("version");
        int code = Backend.version() > 0 ? Backend.version() : v.getIntValue("versionCode");
        return o("versionCode", code, "versionName", code == v.getIntValue("versionCode") ? v.getString("versionName") : "5.0." + code,
                "content", v.getString("content"), "minSupport", v.getIntValue("minSupport"), "url", r.base + v.getString("apk"));
    }

    private static Object feedback() {
        String content = r.get("content");
        if (content.isEmpty()) {
            return o("status", 0, "msg", "请填写反馈内容");
        }
        try {
            Path dir = Paths.get(System.getProperty("server.feedback", "target/feedback"));
            Files.createDirectories(dir);
            String stamp = LocalDateTime.now().toString().replaceAll("[^0-9]", "");
            List<String> saved = new ArrayList<>();
            for (Object[] f : r.files) {
                String name = stamp + "-" + saved.size() + "-" + String.valueOf(f[1]).replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(dir.resolve(name), (byte[]) f[2]);
                saved.add(name);
            }
            Files.write(dir.resolve("feedback.txt"), (LocalDateTime.now() + "\ttoken=" + r.get("token") + "\ttag=" + r.get("tag")
                            + "\tfiles=" + saved + "\t" + content.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            return o("status", 0, "msg", "保存失败");
        }
        return o("status", 1, "msg", "提交成功");
    }

    // ---------------------------------------------------------------- login

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sms(String phone, String code) {
        Backend.log("SMS to " + phone + ": " + code);
    }

    private static Object loginCode() {
        String phone = r.get("mobileNo");
        if (!phone.matches(MOBILE)) {
            return o("msg", "请输入正确的手机号");
        }
        String host = r.host.replaceAll(":\\d+$", "");
        if (!r.get("extra").isEmpty() && !md5(phone + host + r.get("ts")).equalsIgnoreCase(r.get("extra"))) {
            return o("msg", "请求校验失败");
        }
        String code = s.code();
        s.loginCodes.put(phone, code);
        sms(phone, code);
        return o("msg", "");
    }

    private static Object login() {
        String phone = r.get("mobileNo");
        String expected = s.loginCodes.get(phone);
        if (expected == null) {
            return o("result", 0, "message", "请先获取验证码");
        }
        if (!expected.equals(r.get("code"))) {
            return o("result", 0, "message", "验证码错误");
        }
        s.loginCodes.remove(phone);
        Store.User user = null;
        for (Store.User u : s.users.values()) {
            if (u.phone.equals(phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new Store.User();
            user.id = s.nextUser++;
            user.phone = phone;
            s.users.put(user.id, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, user.id);
        return o("result", 1, "message", "登录成功", "obj", o("id", user.id, "token", token, "mobileNo", phone));
    }

    // ---------------------------------------------------------------- patients

    private static Object patients() {
        Store.User u = user();
        return u == null ? o("result", 0, "message", "请先登录", "obj", o("patients", new JSONArray()))
                : o("result", 1, "message", "", "obj", o("patients", u.patients));
    }

    private static Object createPatient() {
        Store.User u = user();
        String name = r.get("patientName");
        String idNo = r.get("patientIdNo").toUpperCase();
        String err = u == null ? "请先登录" : name.isEmpty() ? "请输入就诊人姓名" : !idNo.matches(ID_NO) ? "请输入正确的证件号"
                : !r.get("patientMobile").matches(MOBILE) ? "请输入正确的手机号" : null;
        if (err == null && u.patients.stream().anyMatch(p -> p.getString("patientIdNo").equalsIgnoreCase(idNo))) {
            err = "该就诊人已存在";
        }
        if (err != null) {
            return o("result", 0, "message", err);
        }
        u.patients.add(s.patient(s.nextPatient++, name, idNo, r.get("patientMobile"), 0));
        return o("result", 1, "message", "添加成功");
    }

    private static Object deletePatient() {
        Store.User u = user();
        if (u == null) {
            return o("result", 0, "message", "请先登录");
        }
        for (JSONObject p : u.patients) {
            if (p.getString("patientId").equals(r.get("patientId")) || r.get("patientId").isEmpty() && p.getString("patientIdNo").equals(r.get("patientNo"))) {
                if (p.getIntValue("is114") == 1) {
                    return o("result", 0, "message", "已绑定114的就诊人不能删除");
                }
                u.patients.remove(p);
                return o("result", 1, "message", "删除成功");
            }
        }
        return o("result", 0, "message", "就诊人不存在");
    }

    // ---------------------------------------------------------------- orders

    private static boolean duplicate(Store.User u, String idNo, String day, String ampm, Object doc, Store.Slot slot) {
        return booked(o -> o.user == u.id && o.o.getString("patientIdNo").equalsIgnoreCase(idNo) && o.o.getString("dutyDate").equals(day)
                && o.o.getString("ampm").equals(ampm) && (slot != null ? o.slot == slot : String.valueOf(doc).equals(String.valueOf(o.o.get("docid"))))) > 0;
    }

    private static Object createMyOrder() {
        Store.User u = user();
        JSONObject d = s.doctors.get(r.get("doctorId"));
        String ampm = r.get("ampm");
        LocalDate day = null;
        try {
            day = LocalDate.parse(r.get("dutyDate"));
        } catch (RuntimeException ignored) {
            // reported below
        }
        int[] cell = d == null || day == null ? null : s.cell(d.getString("id"), day);
        int k = "上午".equals(ampm) ? 0 : 1;
        String err = u == null ? "请先登录" : d == null ? "医生不存在" : r.get("patientName").isEmpty() ? "请输入正确的就诊人姓名"
                : !r.get("patientIdNo").matches(ID_NO) ? "请输入正确的有效证件号" : !r.get("patientMobileNo").matches(MOBILE) ? "请输入正确的手机号"
                : cell == null || !ampm.matches("上午|下午") ? "该医生此时段不出诊" : cell[k] < 0 ? "该医生此时段停诊"
                : cell[k] == 0 ? "该时段号源已约满" : duplicate(u, r.get("patientIdNo"), day.toString(), ampm, d.getInteger("id"), null)
                ? "该就诊人已预约此时段" : null;
        if (err != null) {
            return o("result", "0", "message", err);
        }
        cell[k]--;
        String fee = r.get("fee").isEmpty() ? "￥" + d.getString("f") : r.get("fee");
        Store.Ord ord = s.order(u, d, day, ampm, r.get("patientName"), r.get("patientIdNo").toUpperCase(), r.get("patientMobileNo"), fee, null);
        return o("result", "1", "message", "预约成功", "obj", view(ord));
    }

    private static Object orderCode() {
        Store.User u = user();
        String phone = r.get("mobile");
        String err = !"ORDER".equals(r.get("smsKey")) ? "不支持的验证码类型" : u == null ? "请先登录"
                : !phone.matches(MOBILE) ? "请输入正确的手机号" : null;
        if (err != null) {
            return o("code", 0, "msg", err);
        }
        String code = s.code();
        s.orderCodes.put(u.id, code);
        sms(phone, code);
        return o("code", 1, "msg", "验证码已发送");
    }

    private static Object createOrder() {
        Store.User u = user();
        Store.Slot slot = null;
        for (Store.Slot x : s.slots) {
            if (x.key.equals(r.get("uniqProductKey"))) {
                slot = x;
            }
        }
        JSONObject pat = null;
        for (JSONObject p : u == null ? new ArrayList<JSONObject>() : u.patients) {
            if (p.getString("patientIdNo").equalsIgnoreCase(r.get("cardNo"))) {
                pat = p;
            }
        }
        String code = u == null ? null : s.orderCodes.get(u.id);
        String err = u == null ? "请先登录" : code == null ? "请先获取验证码" : !code.equals(r.get("smsCode")) ? "验证码错误"
                : slot == null ? "号源不存在" : !r.get("hosCode").isEmpty() && !r.get("hosCode").equals(String.valueOf(slot.hos))
                || !r.get("treatmentDay").isEmpty() && !r.get("treatmentDay").equals(slot.day.toString()) ? "号源信息不符"
                : pat == null ? "请选择就诊人" : slot.left <= 0 ? "该号源已约满"
                : duplicate(u, pat.getString("patientIdNo"), slot.day.toString(), slot.ampm, null, slot) ? "该就诊人已预约此号源" : null;
        if (err != null) {
            return o("resCode", -1, "msg", err);
        }
        s.orderCodes.remove(u.id);
        slot.left--;
        String phone = r.get("phone").matches(MOBILE) ? r.get("phone") : pat.getString("patientMobileNo");
        Store.Ord ord = s.order(u, s.doctors.get(slot.doc), slot.day, slot.ampm, pat.getString("patientName"),
                pat.getString("patientIdNo"), phone, "￥" + slot.fee, slot);
        return o("resCode", 0, "msg", "预约成功", "data", o("lineup", false, "orderNo", ord.o.getString("orderId")));
    }

    /** The order as bean.Order, with its state as of now. */
    private static JSONObject view(Store.Ord ord) {
        boolean past = s.past(ord.o);
        ord.o.put("canCancel", !ord.cancelled && !past);
        ord.o.put("orderStatus", ord.cancelled ? 2 : past ? 3 : 1);
        ord.o.put("expired", past ? 1 : 0);
        return ord.o;
    }

    private static Store.Ord myOrder(Store.User u) {
        for (Store.Ord o : s.orders) {
            if (o.user == u.id && o.o.getString("orderId").equals(r.get("orderId"))) {
                return o;
            }
        }
        return null;
    }

    private static Object userOrders() {
        Store.User u = user();
        if (u == null) {
            return o("result", 0, "message", "请先登录", "obj", o("userOrders", new JSONArray()));
        }
        String status = r.get("orderStatus");
        JSONArray list = new JSONArray();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Store.Ord ord = s.orders.get(i);
            if (ord.user == u.id && (status.isEmpty() || "0".equals(status) || status.equals(view(ord).getString("orderStatus")))) {
                list.add(view(ord));
            }
        }
        return o("result", 1, "message", "", "obj", o("userOrders", list));
    }

    private static Object cancelOrder() {
        Store.User u = user();
        Store.Ord ord = u == null ? null : myOrder(u);
        String err = u == null ? "请先登录" : ord == null ? "订单不存在" : ord.cancelled ? "该预约已取消" : s.past(ord.o) ? "已过就诊时间，不能取消" : null;
        if (err != null) {
            return o("code", 0, "msg", err);
        }
        ord.cancelled = true;
        if (ord.slot != null) {
            ord.slot.left++;
        } else {
            int[] cell = s.cell(String.valueOf(ord.o.get("docid")), LocalDate.parse(ord.o.getString("dutyDate")));
            int k = "上午".equals(ord.o.getString("ampm")) ? 0 : 1;
            if (cell != null && cell[k] >= 0) {
                cell[k]++;
            }
        }
        view(ord);
        return o("code", 1, "msg", "取消成功");
    }

    private static Object commentOrder() {
        Store.User u = user();
        Store.Ord ord = u == null ? null : myOrder(u);
        double star = dbl(r.get("star"));
        String err = u == null ? "请先登录" : ord == null ? "订单不存在" : ord.cancelled ? "已取消的预约不能评价"
                : !s.past(ord.o) ? "就诊后才能评价" : ord.o.getIntValue("commented") == 1 ? "该预约已评价"
                : star < 1 || star > 5 ? "请为本次就诊评分" : r.get("content").isEmpty() ? "请填写评价内容" : null;
        if (err != null) {
            return o("code", 0, "msg", err);
        }
        ord.o.put("commented", 1);
        int hid = num(ord.o.getString("hospitalId"), 0);
        Integer docId = ord.o.getInteger("docid");
        JSONObject c = s.comment(u.id, hid, ord.o.getString("patientName"), ord.o.getString("doctorTitle"), docId,
                ord.o.getIntValue("departmentId"), star, r.get("content"), LocalDateTime.now());
        c.put("orderId", ord.o.getString("orderId"));
        c.put("app", r.get("app"));
        s.comments.computeIfAbsent(hid, x -> new ArrayList<>()).add(0, c);
        if (docId != null && s.evals.containsKey(String.valueOf(docId))) {
            s.evals.get(String.valueOf(docId)).add(0, o("nickname", u.phone, "answerdate", String.valueOf(System.currentTimeMillis()),
                    "content", r.get("content")));
        }
        return o("code", 1, "msg", "评价成功");
    }

    // ---------------------------------------------------------------- favourites

    private static Object collect(String action) {
        Store.User u = user();
        if (u == null) {
            return o("code", 0, "msg", "请先登录");
        }
        String key = r.get("type") + ":" + r.get("typeId");
        switch (action) {
            case "exits":
                return u.favs.containsKey(key) ? o("code", 1, "msg", "已收藏") : o("code", 0, "msg", "未收藏");
            case "save":
                if (num(r.get("typeId"), -1) < 0) {
                    return o("code", 0, "msg", "收藏对象不存在");
                }
                u.favs.remove(key);
                u.favs.put(key, o("userId", u.id, "type", num(r.get("type"), 0), "typeId", num(r.get("typeId"), 0),
                        "title", r.get("title"), "content", r.get("content")));
                return o("code", 1, "msg", "收藏成功");
            default:
                return u.favs.remove(key) != null ? o("code", 1, "msg", "已取消收藏") : o("code", 0, "msg", "未收藏");
        }
    }

    private static Object collections() {
        Store.User u = user();
        if (u == null) {
            return o("code", 0, "msg", "请先登录", "data", new JSONArray());
        }
        List<JSONObject> list = new ArrayList<>(u.favs.values());
        Collections.reverse(list);
        return o("code", 1, "msg", "", "data", page(list));
    }
}
