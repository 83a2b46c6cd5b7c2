/*
 * Answers the shop app's act/op requests from memory. It rebuilds catalogue, members, sessions,
 * carts and orders from stubs/data/catalog.json on construction and on each reset, so no change
 * outlives a reset or a restart, unlike a real shop server, which keeps its data in a database.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * State and handlers of the stub shop server: catalogue, members and sessions, SMS codes, profile,
 * messages, feedback, addresses, favourites and vouchers. Cart, orders and payment are in Trade.
 * All calls run under this object's lock.
 */
final class Shop {

	// ---- catalogue, as read by Gson from stubs/data/catalog.json
	static final class Catalog {
		String img_base, app_version, apk_url, about_html;
		double freight, free_freight;
		List<Member> members;
		List<Cat> categories;
		Map<String, Spec> specs;
		List<Brand> brands;
		List<Attr> attrs;
		List<Store> stores;
		List<Goods> goods;
		List<VoucherT> vouchers;
		List<Msg> messages;
		Map<String, Map<String, List<String>>> areas;
		List<Map<String, Object>> home;
	}
	static final class Cat { String gc_id, gc_name, image; List<Cat> children = new ArrayList<>(); transient Cat parent; }
	static final class Spec { String name; Map<String, String> values; }
	static final class Brand { String brand_id, brand_name, image; }
	static final class Attr { String gc_id, name; Map<String, String> values; }
	static final class Rule { double price, discount; String goods_name; }
	static final class Mansong { String name; List<Rule> rules = new ArrayList<>(); }
	static final class Store {
		String store_id, store_name, label, banner, area, description, express;
		int is_own_shop, collect;
		Mansong mansong;
	}
	static final class Gift { String name; int amount; }
	static final class Review { String member, time, content; int score; List<String> images = new ArrayList<>(); }
	static final class Goods {
		String goods_id, common, name, jingle = "", gc_id, brand_id = "", store_id, body = "";
		double price;
		int storage, salenum, click, collect, is_virtual, vr_days;
		Map<String, String> spec = new TreeMap<>();
		List<String> attr_values = new ArrayList<>(), images = new ArrayList<>();
		List<Gift> gift = new ArrayList<>();
		List<Review> reviews = new ArrayList<>();
	}
	static final class VoucherT { String id, store_id, title, end; double price, limit; int total; transient int given; }
	static final class Msg { String id, from, body, time; transient String to; }
	static final class Area { String id, name, parent; List<Area> children = new ArrayList<>(); }
	static final class Addr {
		String address_id, true_name = "", mob_phone = "", tel_phone = "", area_id = "", city_id = "", area_info = "",
				address = "", dlyp_id = "0", dlyp_type = "0";
		int is_default;
	}
	static final class MVoucher { String id, tid; int used; }
	static final class Member {
		String username, password, phone, truename = "", sex = "3", qq = "", avatar = "";
		double predeposit;
		transient Set<String> favGoods = new LinkedHashSet<>(), favStores = new LinkedHashSet<>(), read = new HashSet<>();
		transient List<Addr> addrs = new ArrayList<>();
		transient List<MVoucher> vouchers = new ArrayList<>();
		transient List<Trade.CartItem> cart = new ArrayList<>();
	}

	// ---- one request; handlers return "datas" and may set pageTotal / msg / code
	static final class Req {
		final Map<String, String> p;
		final Map<String, byte[]> files;
		Member me;
		Integer pageTotal;
		String msg;
		int code = 200;
		Req(Map<String, String> p, Map<String, byte[]> files) { this.p = p; this.files = files; }
		String s(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
		int i(String k, int d) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return d; } }
	}
	static final class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }
	static Fail fail(String m) { return new Fail(400, m); }
	interface Handler { Object run(Req r); }

	final File dir;
	final Trade trade = new Trade(this);
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final SecureRandom rnd = new SecureRandom();
	private final Map<String, Handler> routes = new HashMap<>();
	Catalog cat;
	String appVersion;
	final Map<String, Goods> goods = new LinkedHashMap<>();
	final Map<String, Store> stores = new LinkedHashMap<>();
	final Map<String, Cat> cats = new LinkedHashMap<>();
	final Map<String, Area> areas = new LinkedHashMap<>();
	final List<Area> provinces = new ArrayList<>();
	final Map<String, String[]> pickups = new LinkedHashMap<>();   // dlyp_id -> {district id, text}
	final Map<String, Member> members = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();          // key -> username
	final Map<String, String> sms = new HashMap<>();               // phone -> code sent and not yet used
	final Map<String, String> sent = new HashMap<>();              // phone -> last code sent
	final Map<String, String> verified = new HashMap<>();          // phone -> code checked for a reset
	final Map<String, byte[]> uploads = new HashMap<>();           // file name -> bytes
	final List<Msg> msgs = new ArrayList<>();
	final List<String> feedback = new ArrayList<>();
	int seq;

	Shop(File dir) {
		this.dir = dir;
		routes();
		reset();
	}

	/** Reloads the catalogue and drops every member change, session, cart and order. */
	synchronized void reset() {
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "data/catalog.json")), StandardCharsets.UTF_8)) {
			cat = gson.fromJson(in, Catalog.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stubs/data/catalog.json", e);
		}
		appVersion = cat.app_version;
		goods.clear(); stores.clear(); cats.clear(); areas.clear(); provinces.clear(); pickups.clear();
		members.clear(); sessions.clear(); sms.clear(); sent.clear(); verified.clear(); uploads.clear(); msgs.clear(); feedback.clear();
		seq = 1000;
		for (Goods g : cat.goods) goods.put(g.goods_id, g);
		for (Store s : cat.stores) stores.put(s.store_id, s);
		index(cat.categories, null);
		for (Map.Entry<String, Map<String, List<String>>> p : cat.areas.entrySet()) {
			Area pa = area(p.getKey(), null);
			provinces.add(pa);
			for (Map.Entry<String, List<String>> c : p.getValue().entrySet()) {
				Area ca = area(c.getKey(), pa);
				for (String d : c.getValue()) {
					String[] parts = d.split("\\|");
					Area da = area(parts[0], ca);
					for (int i = 1; i < parts.length; i++) {
						String id = "" + (pickups.size() + 1);
						pickups.put(id, new String[]{da.id, areaInfo(da) + " " + parts[i]});
					}
				}
			}
		}
		for (Msg m : cat.messages) { m.id = next(); msgs.add(m); }
		for (Member m : cat.members) { m.avatar = img("avatar"); members.put(m.username, m); }
		trade.reset();
		pageLimit = 0;
	}

	private void index(List<Cat> list, Cat parent) {
		for (Cat c : list) { c.parent = parent; cats.put(c.gc_id, c); index(c.children, c); }
	}

	private Area area(String name, Area parent) {
		Area a = new Area();
		a.id = "" + (areas.size() + 1);
		a.name = name;
		a.parent = parent == null ? "" : parent.id;
		if (parent != null) parent.children.add(a);
		areas.put(a.id, a);
		return a;
	}

	String areaInfo(Area a) {
		String s = "";
		for (Area x = a; x != null; x = areas.get(x.parent)) s = x.name + (s.isEmpty() ? "" : " " + s);
		return s;
	}

	String next() { return "" + (++seq); }

	// ---- entry point
	synchronized String call(Map<String, String> p, Map<String, byte[]> files) {
		Req r = new Req(p, files);
		String act = r.s("act"), op = r.s("op");
		Map<String, Object> out = new LinkedHashMap<>();
		try {
			Handler h = routes.get(act + "/" + op);
			if (h == null) throw fail("未知请求 act=" + act + " op=" + op);
			if (act.isEmpty() || act.startsWith("member_") || act.equals("sns_album")) {
				String user = sessions.get(act.isEmpty() && !r.s("sessionID").isEmpty() ? r.s("sessionID") : r.s("key"));
				r.me = user == null ? null : members.get(user);
				if (r.me == null) throw new Fail(401, "请登录");
			}
			Object datas = h.run(r);
			out.put("code", r.code);
			out.put("datas", datas);
			if (r.pageTotal != null) out.put("more", m("page_total", r.pageTotal));
			out.put("error", "");
			if (r.msg != null) out.put("msg", r.msg);
		} catch (Fail f) {
			out.put("code", f.code);
			out.put("datas", m("error", f.getMessage()));
			out.put("error", f.getMessage());
			out.put("msg", f.getMessage());
		}
		return gson.toJson(out);
	}

	private void routes() {
		routes.put("index/", this::home);
		routes.put("index/apk_version", r -> m("version", appVersion, "url", cat.apk_url));
		routes.put("index/about_viwe", r -> m("viwe", cat.about_html));
		routes.put("goods_class/", this::goodsClass);
		routes.put("goods/goods_list", this::goodsList);
		routes.put("goods/goods_detail", this::goodsDetail);
		routes.put("goods/screen_list", this::screenList);
		routes.put("goods/evaluate_goods_info", this::evaluateInfo);
		routes.put("goods/evaluate_goods", this::evaluateGoods);
		routes.put("store/store_detail", this::storeDetail);
		routes.put("login/", this::login);
		routes.put("login/phone_code", this::phoneCode);
		routes.put("login/register", this::register);
		routes.put("login/phone_code_auth", this::phoneCodeAuth);
		routes.put("login/check_phone_code_auth", this::checkPhoneCodeAuth);
		routes.put("login/modify_pwd", this::modifyPwd);
		routes.put("logout/", this::logout);
		routes.put("/", this::editPassword);
		routes.put("member_index/", this::memberIndex);
		routes.put("member_information/member_information", this::information);
		routes.put("member_information/member_information_edit", this::informationEdit);
		routes.put("member_information/uploa_avatar", this::avatar);
		routes.put("member_message/shownewsystem", r -> m("newsystem", unread(r.me)));
		routes.put("member_message/systemmsg", this::messages);
		routes.put("member_message/showmsgbatch", this::message);
		routes.put("member_feedback/feedback_add", this::feedback);
		routes.put("member_address/address_menu", r -> m("address_menu", Arrays.asList(
				m("name", "收货地址", "dlyp_type", "0"), m("name", "自提地址", "dlyp_type", "1"))));
		routes.put("member_address/address_list", this::addressList);
		routes.put("member_address/address_info", r -> m("address_info", addrMap(addr(r))));
		routes.put("member_address/address_del", this::addressDel);
		routes.put("member_address/address_default", this::addressDefault);
		routes.put("member_address/address_add", this::addressSave);
		routes.put("member_address/address_edit", this::addressSave);
		routes.put("member_address/delivery_add", this::addressSave);
		routes.put("member_address/delivery_edit", this::addressSave);
		routes.put("member_address/area_list", this::areaList);
		routes.put("member_address/delivery_list", this::deliveryList);
		routes.put("member_favorites/favorites_goods_add", this::favGoodsAdd);
		routes.put("member_favorites/favorites_store", this::favStoreAdd);
		routes.put("member_favorites/favorites_del", this::favDel);
		routes.put("member_favorites/favorites_goods_list", this::favGoodsList);
		routes.put("member_favorites/favorites_store_list", this::favStoreList);
		routes.put("member_voucher/voucher_menu", r -> Arrays.asList(
				m("name", "未使用", "type", "1"), m("name", "已使用", "type", "2"), m("name", "已过期", "type", "3")));
		routes.put("member_voucher/store_voucher_list", this::storeVouchers);
		routes.put("member_voucher/voucherexchange_save", this::voucherSave);
		routes.put("member_voucher/member_voucher_list", this::memberVouchers);
		trade.routes(routes);
	}

	// ---- helpers
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}
	static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }
	static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
	String img(String name) { return name == null || name.isEmpty() ? "" : name.startsWith("http") ? name : cat.img_base + name + ".png"; }
	static String need(String v, String error) { if (v.isEmpty()) throw fail(error); return v; }

	/** Largest page that lists answer, 0 for the size asked (tests lower it to page short lists). */
	static volatile int pageLimit;

	/** Pages all with curpage (1-based) and sets more.page_total. */
	static <T> List<T> page(Req r, List<T> all, int size, int cur) {
		if (pageLimit > 0) size = Math.min(size, pageLimit);
		r.pageTotal = Math.max(1, (all.size() + size - 1) / size);
		int from = Math.min(all.size(), (Math.max(1, cur) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	Goods goods(String id) { Goods g = goods.get(id); if (g == null) throw fail("商品不存在"); return g; }
	Store store(String id) { Store s = stores.get(id); if (s == null) throw fail("店铺不存在"); return s; }
	String goodsImg(Goods g) { return img(g.images.isEmpty() ? "" : g.images.get(0)); }

	/** The goods that stand for their common (the first SKU), in catalogue order. */
	List<Goods> commons() {
		Map<String, Goods> m = new LinkedHashMap<>();
		for (Goods g : goods.values()) if (!m.containsKey(g.common)) m.put(g.common, g);
		return new ArrayList<>(m.values());
	}
	int commonStorage(Goods g) { int n = 0; for (Goods x : goods.values()) if (x.common.equals(g.common)) n += x.storage; return n; }

	boolean inCat(Goods g, String gcId) {
		for (Cat c = cats.get(g.gc_id); c != null; c = c.parent) if (c.gc_id.equals(gcId)) return true;
		return false;
	}
	Cat top(String gcId) { Cat c = cats.get(gcId); while (c != null && c.parent != null) c = c.parent; return c; }

	Map<String, Object> goodsItem(Goods g) {
		String image = goodsImg(g);
		return m("goods_id", g.goods_id, "goods_name", g.name, "goods_price", money(g.price), "goods_image_url", image,
				"goods_image", image);
	}

	/** Decodes a value that the client encoded once more than the transport did. */
	static String plain(String s) {
		if (!s.matches(".*%[0-9A-Fa-f]{2}.*")) return s;
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	// ---- home page and catalogue
	private Object home(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> sec : cat.home) {
			String col = (String) sec.get("column");
			Map<String, Object> o = m("column", col);
			if (sec.containsKey("title")) o.put("title", sec.get("title"));
			for (String k : new String[]{"type", "data"}) if (sec.containsKey(k)) o.put(k, sec.get(k));
			if (sec.containsKey("image")) o.put("image", img((String) sec.get("image")));
			List<Object> items = new ArrayList<>();
			if (sec.containsKey("item")) for (Object t : (List<?>) sec.get("item")) items.add(tile((String) t));
			if (sec.containsKey("square")) {
				List<?> sq = (List<?>) sec.get("square");
				for (int i = 0; i < sq.size(); i++) {
					Map<String, Object> t = tile((String) sq.get(i));
					for (Map.Entry<String, Object> e : t.entrySet()) o.put("square" + (i + 1) + "_" + e.getKey(), e.getValue());
				}
			}
			if (sec.containsKey("gc_ids")) for (Object id : (List<?>) sec.get("gc_ids")) {
				Cat c = cats.get((String) id);
				items.add(m("image", img(c.image), "gc_name", c.gc_name, "type", "goods_class", "data", c.gc_id));
			}
			if (sec.containsKey("brands")) for (Object id : (List<?>) sec.get("brands")) {
				Brand b = brand((String) id);
				List<Object> list = new ArrayList<>();
				list.add(m("image", img(b.image), "type", "brand", "data", b.brand_id));
				for (Goods g : commons()) if (g.brand_id.equals(b.brand_id)) list.add(m("image", goodsImg(g), "type", "goods", "data", g.goods_id));
				items.add(m("name", b.brand_name, "list", list));
			}
			if (sec.containsKey("goods")) for (Object id : (List<?>) sec.get("goods")) {
				Goods g = goods((String) id);
				items.add(m("goods_id", g.goods_id, "goods_name", g.name, "goods_promotion_price", money(g.price), "goods_image", goodsImg(g)));
			}
			if (!items.isEmpty()) o.put("item", items);
			out.add(o);
		}
		return out;
	}

	private Map<String, Object> tile(String t) {
		String[] p = t.split("\\|", 3);
		return m("image", img(p[0]), "type", p[1], "data", p[2]);
	}

	Brand brand(String id) { for (Brand b : cat.brands) if (b.brand_id.equals(id)) return b; return null; }

	private Object goodsClass(Req r) {
		String parent = r.s("parent_id");
		if (parent.isEmpty()) {
			List<Object> list = new ArrayList<>();
			for (Cat c : cat.categories) list.add(m("gc_id", c.gc_id, "gc_name", c.gc_name, "image", img(c.image)));
			return m("class_list", list);
		}
		Cat p = cats.get(parent);
		if (p == null) throw fail("分类不存在");
		List<Object> class2 = new ArrayList<>();
		for (Cat c2 : p.children) {
			List<Object> class3 = new ArrayList<>();
			for (Cat c3 : c2.children) class3.add(m("gc_id", c3.gc_id, "gc_name", c3.gc_name, "image", img(c3.image)));
			class2.add(m("gc_id", c2.gc_id, "gc_name", c2.gc_name, "class3", class3));
		}
		return m("class2", class2);
	}

	/** key: "" catalogue order, 1 sales, 2 views, 3 price; order 1 ascending, 2 descending. */
	private Object goodsList(Req r) {
		String kw = plain(r.s("keyword")), gc = r.s("gc_id"), b = r.s("b_id"), key = r.s("key");
		List<String> aids = new ArrayList<>();
		for (String a : r.s("a_id").split("_")) if (!a.isEmpty()) aids.add(a);
		List<Goods> list = new ArrayList<>();
		for (Goods g : commons()) {
			if (!kw.isEmpty() && !(g.name + " " + g.jingle).contains(kw)) continue;
			if (!gc.isEmpty() && !inCat(g, gc)) continue;
			if (!b.isEmpty() && !b.equals(g.brand_id)) continue;
			if (!g.attr_values.containsAll(aids)) continue;
			if (r.s("type").equals("1") && stores.get(g.store_id).is_own_shop != 1) continue;
			if (r.s("inv").equals("1") && commonStorage(g) <= 0) continue;
			list.add(g);
		}
		Comparator<Goods> c = key.equals("1") ? Comparator.comparingInt(g -> g.salenum)
				: key.equals("2") ? Comparator.comparingInt(g -> g.click)
				: key.equals("3") ? Comparator.comparingDouble(g -> g.price) : null;
		if (c != null) list.sort(r.s("order").equals("2") ? c.reversed() : c);
		List<Object> out = new ArrayList<>();
		for (Goods g : page(r, list, Math.max(1, r.i("page", 10)), r.i("curpage", 1))) out.add(goodsItem(g));
		return m("goods_list", out);
	}

	Member session(Req r) { String u = sessions.get(r.s("key")); return u == null ? null : members.get(u); }

	private Object goodsDetail(Req r) {
		Goods g = goods(r.s("goods_id"));
		Store s = stores.get(g.store_id);
		Member me = session(r);
		g.click++;
		// specs of the common: spec id -> values used by its SKUs; "value ids sorted as strings, joined |" -> goods_id
		Map<String, Set<String>> used = new TreeMap<>();
		Map<String, Object> specList = new LinkedHashMap<>();
		for (Goods x : goods.values()) {
			if (!x.common.equals(g.common) || x.spec.isEmpty()) continue;
			for (Map.Entry<String, String> e : x.spec.entrySet()) used.computeIfAbsent(e.getKey(), k -> new TreeSet<>()).add(e.getValue());
			specList.put(String.join("|", new TreeSet<>(x.spec.values())), x.goods_id);
		}
		List<Object> specName = new ArrayList<>();
		Map<String, Object> specValue = new LinkedHashMap<>();
		for (Map.Entry<String, Set<String>> e : used.entrySet()) {
			Spec sp = cat.specs.get(e.getKey());
			specName.add(m("spec_name_value", sp.name, "spec_item", e.getKey()));
			List<Object> vals = new ArrayList<>();
			for (String v : e.getValue()) vals.add(m("key", v, "value", sp.values.get(v)));
			specValue.put(e.getKey(), vals);
		}
		List<Object> attrs = new ArrayList<>();
		Brand br = brand(g.brand_id);
		if (br != null) attrs.add(m("attr_name", "品牌", "attr_value", br.brand_name));
		for (Attr a : cat.attrs) for (String v : g.attr_values) if (a.values.containsKey(v)) attrs.add(m("attr_name", a.name, "attr_value", a.values.get(v)));
		int[] n = reviewCounts(g);
		Map<String, Object> info = m("goods_id", g.goods_id, "fav", me != null && me.favGoods.contains(g.goods_id) ? "1" : "0",
				"goods_name", g.name, "goods_jingle", g.jingle, "goods_price", money(g.price), "goods_storage", g.storage,
				"goods_salenum", "" + g.salenum, "goods_collect", "" + g.collect, "is_own_shop", "" + s.is_own_shop,
				"is_virtual", "" + g.is_virtual, "goods_serial", "SN" + (10000 + Integer.parseInt(g.goods_id)), "mobile_body", g.body,
				"evaluate_info", m("good_percent", n[0] == 0 ? 100 : Math.round(100f * n[1] / n[0]), "all", n[0]),
				"goods_attr", attrs, "spec_name", specName, "spec_value", specValue);
		List<Object> giftRules = new ArrayList<>();
		for (Gift x : g.gift) giftRules.add(m("gift_goodsname", x.name, "gift_amount", "" + x.amount));
		List<Object> msRules = new ArrayList<>();
		if (s.mansong != null && g.is_virtual == 0)
			for (Rule x : s.mansong.rules) msRules.add(m("price", money(x.price), "discount", money(x.discount), "mansong_goods_name", x.goods_name));
		List<Object> reviews = new ArrayList<>();
		for (Review v : sortedReviews(g, "")) if (reviews.size() < 3) reviews.add(reviewMap(v));
		List<Object> images = new ArrayList<>();
		for (String i : g.images) images.add(img(i));
		List<Object> commend = new ArrayList<>();
		Cat top = top(g.gc_id);
		for (Goods x : commons()) if (!x.common.equals(g.common) && top != null && inCat(x, top.gc_id) && commend.size() < 4) commend.add(goodsItem(x));
		String image = goodsImg(g);
		return m("goods_info", info, "spec_list", specList,
				"sales", m("gift_array", m("gift_name", g.gift.isEmpty() ? "" : "赠品", "rules", giftRules),
						"mansong_info", m("mansong_name", msRules.isEmpty() ? "" : s.mansong.name, "rules", msRules)),
				"store_info", m("store_id", s.store_id, "store_name", s.store_name, "avatar", img(s.label)),
				"evaluate_goods", reviews, "goods_image", images, "goods_commend_list", commend,
				"share", m("titel", g.name, "image", image, "text", g.jingle.isEmpty() ? g.name : g.jingle,
						"url", "http://mobile.shop.example/index.php?act=goods&op=goods_detail&goods_id=" + g.goods_id),
				"evaluate_image", image, "serve_image", img(s.label), "spec_image", image);
	}

	/** Reviews of every SKU of g's common. */
	List<Review> reviews(Goods g) {
		List<Review> list = new ArrayList<>();
		for (Goods x : goods.values()) if (x.common.equals(g.common)) list.addAll(x.reviews);
		return list;
	}

	/** {all, good (4-5), normal (3), bad (1-2), with images} */
	int[] reviewCounts(Goods g) {
		int[] n = new int[5];
		for (Review v : reviews(g)) {
			n[0]++;
			n[v.score >= 4 ? 1 : v.score == 3 ? 2 : 3]++;
			if (!v.images.isEmpty()) n[4]++;
		}
		return n;
	}

	List<Review> sortedReviews(Goods g, String type) {
		List<Review> list = new ArrayList<>();
		for (Review v : reviews(g)) {
			boolean ok = type.isEmpty() || type.equals("0") || type.equals("1") && v.score >= 4 || type.equals("2") && v.score == 3
					|| type.equals("3") && v.score <= 2 || type.equals("4") && !v.images.isEmpty();
			if (ok) list.add(v);
		}
		list.sort((a, b) -> b.time.compareTo(a.time));
		return list;
	}

	Map<String, Object> reviewMap(Review v) {
		List<Object> images = new ArrayList<>();
		for (String i : v.images) images.add(i.startsWith("http") ? i : img(i));   // evaluations carry uploaded pictures' urls
		return m("geval_frommembername", v.member, "geval_addtime", v.time, "geval_content", v.content, "geval_image", images);
	}

	private Object evaluateInfo(Req r) {
		int[] n = reviewCounts(goods(r.s("goods_id")));
		return m("all", "" + n[0], "good", "" + n[1], "normal", "" + n[2], "bad", "" + n[3], "image", "" + n[4]);
	}

	private Object evaluateGoods(Req r) {
		List<Object> out = new ArrayList<>();
		for (Review v : page(r, sortedReviews(goods(r.s("goods_id")), r.s("type")), 10, r.i("curpage", 1))) out.add(reviewMap(v));
		return m("evaluate_goods", out);
	}

	private Object screenList(Req r) {
		String gc = r.s("gc_id");
		Cat top = top(gc);
		Set<String> brandIds = new LinkedHashSet<>();
		for (Goods g : commons()) if (gc.isEmpty() || inCat(g, gc)) brandIds.add(g.brand_id);
		List<Object> brands = new ArrayList<>();
		for (Brand b : cat.brands) if (brandIds.contains(b.brand_id)) brands.add(m("brand_id", b.brand_id, "brand_name", b.brand_name));
		List<Object> arr = new ArrayList<>();
		arr.add(m("name", "品牌", "op", "alone", "value", brands));
		for (Attr a : cat.attrs) {
			if (top != null && !a.gc_id.equals(top.gc_id)) continue;
			List<Object> vals = new ArrayList<>();
			for (Map.Entry<String, String> e : a.values.entrySet()) vals.add(m("attr_value_id", e.getKey(), "attr_value_name", e.getValue()));
			arr.add(m("name", a.name, "op", "relation", "value", vals));
		}
		return m("attr_array", arr);
	}

	/** Store page; type is a top category id of the store's goods ("" = all). */
	private Object storeDetail(Req r) {
		Store s = store(r.s("store_id"));
		Member me = session(r);
		String type = r.s("type");
		List<Goods> all = new ArrayList<>(), list = new ArrayList<>();
		Map<String, Integer> byTop = new LinkedHashMap<>();
		for (Goods g : commons()) {
			if (!g.store_id.equals(s.store_id)) continue;
			all.add(g);
			byTop.merge(top(g.gc_id).gc_id, 1, Integer::sum);
			if (type.isEmpty() || inCat(g, type)) list.add(g);
		}
		List<Object> counts = new ArrayList<>();
		counts.add(m("goods_list_count", "" + all.size(), "goods_list_name", "全部商品", "type", ""));
		for (Map.Entry<String, Integer> e : byTop.entrySet())
			counts.add(m("goods_list_count", "" + e.getValue(), "goods_list_name", cats.get(e.getKey()).gc_name, "type", e.getKey()));
		List<Object> out = new ArrayList<>();
		for (Goods g : page(r, list, 10, r.i("curpage", 1))) out.add(goodsItem(g));
		boolean fav = me != null && me.favStores.contains(s.store_id);
		return m("store_info", m("store_id", s.store_id, "store_name", s.store_name, "store_banner", img(s.banner),
				"store_label", img(s.label), "store_collect", "" + s.collect, "fav", fav ? "1" : "0", "fav_text", fav ? "取消收藏" : "收藏店铺"),
				"goods_count", counts, "goods_list", out);
	}

	// ---- sign-in, registration, password reset
	String code6() { return String.format("%06d", rnd.nextInt(1000000)); }

	void sendSms(String phone, String code) {
		sms.put(phone, code);
		sent.put(phone, code);
		// The code is only stored and printed to standard output, not sent to the phone as a text
		// message the way a real shop server would send it.
		System.out.println("[stub shop] SMS to " + phone + ": code " + code);
	}

	Member byPhone(String phone) { for (Member m : members.values()) if (m.phone.equals(phone)) return m; return null; }

	Map<String, Object> signIn(Member m) {
		String key = new java.math.BigInteger(128, rnd).toString(16);
		sessions.put(key, m.username);
		return m("key", key, "username", m.username);
	}

	private Object login(Req r) {
		String u = need(r.s("username"), "请输入用户名"), pw = need(r.s("password"), "请输入密码");
		Member m = members.containsKey(u) ? members.get(u) : byPhone(u);
		if (m == null || !m.password.equals(pw)) throw fail("用户名或密码错误");
		return signIn(m);
	}

	private Object phoneCode(Req r) {
		String phone = need(r.s("phone"), "请输入手机号");
		if (byPhone(phone) != null) throw fail("该手机号已注册");
		sendSms(phone, code6());
		return m("pass", "验证码已发送");
	}

	private Object register(Req r) {
		String u = need(r.s("username"), "请输入用户名"), phone = need(r.s("phone"), "请输入手机号");
		String pw = need(r.s("password"), "请输入密码");
		if (members.containsKey(u)) throw fail("用户名已存在");
		if (byPhone(phone) != null) throw fail("该手机号已注册");
		if (!r.s("phone_code").equals(sms.get(phone))) throw fail("短信验证码错误");
		if (!pw.equals(r.s("password_confirm"))) throw fail("两次输入的密码不一致");
		sms.remove(phone);
		Member m = new Member();
		m.username = u; m.password = pw; m.phone = phone; m.avatar = img("avatar");
		members.put(u, m);
		note(u, "欢迎加入万猫商城，" + u + "！");
		return signIn(m);
	}

	private Object phoneCodeAuth(Req r) {
		String phone = need(r.s("user_name"), "请输入手机号");
		if (byPhone(phone) == null) throw fail("该手机号未注册");
		sendSms(phone, code6());
		return m("pass", "验证码已发送");
	}

	/** The code alone names the phone: the phone it was last sent to. */
	private Object checkPhoneCodeAuth(Req r) {
		String code = need(r.s("phone_code_auth"), "请输入验证码");
		for (Map.Entry<String, String> e : sms.entrySet())
			if (e.getValue().equals(code)) {
				verified.put(e.getKey(), code);
				sms.remove(e.getKey());
				return m("pass", "验证成功");
			}
		throw fail("短信验证码错误");
	}

	private Object modifyPwd(Req r) {
		String phone = r.s("phone"), pw = need(r.s("member_passwd"), "请输入新密码");
		Member m = byPhone(phone);
		if (m == null || !verified.containsKey(phone)) throw fail("请先验证手机号");
		if (!pw.equals(r.s("confirm_password"))) throw fail("两次输入的密码不一致");
		verified.remove(phone);
		m.password = pw;
		return m("pass", "密码修改成功");
	}

	private Object logout(Req r) {
		sessions.remove(r.s("key"));
		return m("pass", "已退出登录");
	}

	/** act="" (EditPasswordFragment): the caller checks code 0 and shows msg. */
	private Object editPassword(Req r) {
		if (!r.me.password.equals(r.s("src_password"))) throw fail("原密码错误");
		String pw = need(r.s("dst_password1"), "请输入新密码");
		if (!pw.equals(r.s("dst_password2"))) throw fail("两次输入的密码不一致");
		r.me.password = pw;
		r.code = 0;
		r.msg = "密码修改成功";
		return m("pass", r.msg);
	}

	// ---- member centre
	private Object memberIndex(Req r) {
		Member me = r.me;
		List<Object> favs = Arrays.asList(m("value", "" + me.favGoods.size(), "name", "商品收藏", "type", "1"),
				m("value", "" + me.favStores.size(), "name", "店铺收藏", "type", "2"));
		Map<String, Object> favCol = m("column_background_color", "#FF6A3D", "column_list", favs);
		int vouchers = 0;
		for (MVoucher v : me.vouchers) if (voucherState(v) == 1) vouchers++;
		return Arrays.asList(
				m("column", "member_info", "member_avatar", me.avatar, "member_background", img("bg"), "member_name", me.username,
						"member_mobile", me.phone, "favorites", favCol),
				trade.orderColumn(me, "en_order_list", "实物订单", new String[]{"待付款", "state_new", "待发货", "state_pay", "待收货", "state_send",
						"待评价", "state_noeval", "退款", "state_refund"}),
				trade.orderColumn(me, "vr_order_list", "虚拟订单", new String[]{"待付款", "state_new", "待使用", "state_pay",
						"待评价", "state_noeval", "退款", "state_refund"}),
				m("column", "my_purse", "column_image", img("cat"), "column_name", "我的钱包", "column_subhead", "",
						"column_list", Arrays.asList(m("name", "预存款", "value", money(me.predeposit), "type", "predeposit"),
								m("name", "优惠券", "value", "" + vouchers, "type", "voucher"))),
				m("column", "address", "column_image", img("store"), "column_name", "地址管理", "column_subhead", "收货与自提地址"),
				m("column", "feedback", "column_image", img("express"), "column_name", "意见反馈", "column_subhead", "告诉我们您的建议"));
	}

	private Object information(Req r) {
		Member me = r.me;
		return Arrays.asList(m("type", "unclick", "text", "用户名", "value", me.username),
				m("type", "controView", "text", "头像", "value", me.avatar),
				m("type", "onclick", "text", "真实姓名", "value", me.truename, "key", "member_truename", "button", "input"),
				m("type", "onclick", "text", "性别", "value", me.sex, "key", "member_sex", "button", "select"),
				m("type", "onclick", "text", "QQ", "value", me.qq, "key", "member_qq", "button", "input"),
				m("type", "unclick", "text", "手机号", "value", me.phone));
	}

	private Object informationEdit(Req r) {
		boolean any = false;
		if (r.p.containsKey("member_truename")) { r.me.truename = r.s("member_truename"); any = true; }
		if (r.p.containsKey("member_qq")) { r.me.qq = r.s("member_qq"); any = true; }
		if (r.p.containsKey("member_sex")) {
			if (!Arrays.asList("1", "2", "3").contains(r.s("member_sex"))) throw fail("性别取值错误");
			r.me.sex = r.s("member_sex");
			any = true;
		}
		if (!any) throw fail("没有要修改的资料");
		return m("pass", "修改成功");
	}

	String saveUpload(byte[] data, String ext) {
		String name = next() + ext;
		// The upload is kept only in this in-memory map, not written to disk as a real server
		// would store it, so it is lost on reset or restart.
		uploads.put(name, data);
		return "http://mobile.shop.example/upload/" + name;
	}

	private Object avatar(Req r) {
		byte[] f = r.files.get("userfile");
		if (f == null || f.length == 0) throw fail("请选择图片");
		r.me.avatar = saveUpload(f, ".jpg");
		return m("pass", "头像上传成功");
	}

	// ---- messages and feedback
	void note(String user, String body) {
		Msg m = new Msg();
		m.id = next(); m.from = "系统消息"; m.body = body; m.time = time(System.currentTimeMillis()); m.to = user;
		msgs.add(m);
	}

	List<Msg> inbox(Member me) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : msgs) if (m.to == null || m.to.equals(me.username)) list.add(m);
		list.sort((a, b) -> b.time.compareTo(a.time) != 0 ? b.time.compareTo(a.time) : Integer.parseInt(b.id) - Integer.parseInt(a.id));
		return list;
	}

	int unread(Member me) { int n = 0; for (Msg m : inbox(me)) if (!me.read.contains(m.id)) n++; return n; }

	private Object messages(Req r) {
		List<Object> out = new ArrayList<>();
		for (Msg m : page(r, inbox(r.me), 10, r.i("curpage", 1)))
			out.add(m("message_id", m.id, "message_body", m.body, "from_member_name", m.from, "message_time", m.time,
					"message_type", "1"));
		return m("message_array", out);
	}

	private Object message(Req r) {
		for (Msg m : inbox(r.me))
			if (m.id.equals(r.s("message_id"))) {
				r.me.read.add(m.id);
				return m("message_id", m.id, "from_member_name", m.from, "message_body", m.body, "message_time", m.time);
			}
		throw fail("消息不存在");
	}

	private Object feedback(Req r) {
		feedback.add(r.me.username + ": " + need(r.s("feedback"), "请输入反馈内容"));
		return m("pass", "感谢您的反馈");
	}

	// ---- addresses
	Addr addr(Req r) {
		for (Addr a : r.me.addrs) if (a.address_id.equals(r.s("address_id"))) return a;
		throw fail("地址不存在");
	}

	/** The address line: the pickup point, or area and street. */
	String fullAddress(Addr a) { return pickups.containsKey(a.dlyp_id) ? pickups.get(a.dlyp_id)[1] : a.area_info + " " + a.address; }

	/** address_info: "address" is the street as entered (the pickup point for pickup addresses). */
	Map<String, Object> addrMap(Addr a) {
		String[] pick = pickups.get(a.dlyp_id);
		return m("address_id", a.address_id, "true_name", a.true_name, "mob_phone", a.mob_phone, "tel_phone", a.tel_phone,
				"area_id", a.area_id, "city_id", a.city_id, "area_info", a.area_info,
				"address", pick != null ? pick[1] : a.address, "is_default", a.is_default,
				"dlyp_type", a.dlyp_type, "dlyp_id", a.dlyp_id, "dlyp_area_info", pick != null ? a.area_info + " " : "",
				"dlyp_address_name", pick != null ? pick[1].substring(pick[1].lastIndexOf(' ') + 1) : "");
	}

	private Object addressList(Req r) {
		List<Object> out = new ArrayList<>();
		for (Addr a : r.me.addrs) if (a.dlyp_type.equals(r.s("dlyp_type").isEmpty() ? "0" : r.s("dlyp_type"))) {
			Map<String, Object> o = addrMap(a);
			o.put("address", fullAddress(a));
			out.add(o);
		}
		return m("address_list", out);
	}

	private Object addressDel(Req r) {
		Addr a = addr(r);
		r.me.addrs.remove(a);
		if (a.is_default == 1) for (Addr x : r.me.addrs) if (x.dlyp_type.equals(a.dlyp_type)) { x.is_default = 1; break; }
		return m("pass", "地址已删除");
	}

	private Object addressDefault(Req r) {
		Addr a = addr(r);
		for (Addr x : r.me.addrs) if (x.dlyp_type.equals(a.dlyp_type)) x.is_default = 0;
		a.is_default = 1;
		return m("pass", "已设为默认地址");
	}

	/** address_add / address_edit (delivery) and delivery_add / delivery_edit (pickup point). */
	private Object addressSave(Req r) {
		String op = r.s("op");
		boolean pickup = op.startsWith("delivery_");
		Addr a = op.endsWith("_edit") ? addr(r) : new Addr();
		String name = need(r.s("true_name"), "请填写收货人姓名"), mob = need(r.s("mob_phone"), "请填写手机号码");
		Area district = areas.get(r.s("area_id"));
		if (district == null || !district.children.isEmpty()) throw fail("请选择所在地区");
		if (pickup) {
			String[] p = pickups.get(r.s("dlyp_id"));
			if (p == null || !p[0].equals(district.id)) throw fail("请选择自提点");
			a.dlyp_id = r.s("dlyp_id");
		} else {
			a.address = need(r.s("address"), "请填写详细地址");
			a.dlyp_id = "0";
		}
		a.true_name = name; a.mob_phone = mob; a.tel_phone = r.s("tel_phone");
		a.area_id = district.id; a.city_id = district.parent; a.area_info = areaInfo(district);
		a.dlyp_type = pickup ? "1" : "0";
		if (a.address_id == null) {
			a.address_id = next();
			r.me.addrs.add(a);
		}
		boolean first = true;
		for (Addr x : r.me.addrs) if (x != a && x.dlyp_type.equals(a.dlyp_type) && x.is_default == 1) first = false;
		if (r.s("is_default").equals("1") || first) {
			for (Addr x : r.me.addrs) if (x.dlyp_type.equals(a.dlyp_type)) x.is_default = 0;
			a.is_default = 1;
		}
		return m("pass", "保存成功");
	}

	private Object areaList(Req r) {
		List<Area> list = r.s("area_id").isEmpty() ? provinces : null;
		if (list == null) {
			Area a = areas.get(r.s("area_id"));
			if (a == null) throw fail("地区不存在");
			list = a.children;
		}
		List<Object> out = new ArrayList<>();
		for (Area a : list) out.add(m("area_id", a.id, "area_name", a.name));
		return m("area_list", out);
	}

	private Object deliveryList(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, String[]> e : pickups.entrySet())
			if (e.getValue()[0].equals(r.s("area_id"))) out.add(m("dlyp_id", e.getKey(), "dlyp_area_info_text", e.getValue()[1]));
		return m("delivery_list", out);
	}

	// ---- favourites
	private Object favGoodsAdd(Req r) {
		Goods g = goods(r.s("goods_id"));
		if (!r.me.favGoods.add(g.goods_id)) throw fail("您已经收藏了该商品");
		g.collect++;
		return m("pass", "收藏成功");
	}

	private Object favStoreAdd(Req r) {
		Store s = store(r.s("store_id"));
		if (!r.me.favStores.add(s.store_id)) throw fail("您已经收藏了该店铺");
		s.collect++;
		return m("pass", "收藏成功");
	}

	private Object favDel(Req r) {
		String id = r.s("fav_id");
		if (r.s("fav_type").equals("store")) {
			if (!r.me.favStores.remove(id)) throw fail("未收藏该店铺");
			stores.get(id).collect--;
		} else {
			if (!r.me.favGoods.remove(id)) throw fail("未收藏该商品");
			goods.get(id).collect--;
		}
		return m("pass", "已取消收藏");
	}

	private Object favGoodsList(Req r) {
		List<String> ids = new ArrayList<>(r.me.favGoods);
		Collections.reverse(ids);
		List<Object> out = new ArrayList<>();
		for (String id : page(r, ids, 10, r.i("curpage", 1))) out.add(goodsItem(goods.get(id)));
		return m("favorites_list", out);
	}

	private Object favStoreList(Req r) {
		List<String> ids = new ArrayList<>(r.me.favStores);
		Collections.reverse(ids);
		List<Object> out = new ArrayList<>();
		for (String id : page(r, ids, 10, r.i("curpage", 1))) {
			Store s = stores.get(id);
			boolean coupon = false;
			for (VoucherT t : cat.vouchers) coupon |= t.store_id.equals(id) && !expired(t);
			out.add(m("store", m("store_id", id), "store_name", s.store_name,
					"store_collect", s.collect + "人收藏  ", "store_description", s.description, "store_image_url", img(s.label),
					"sales", s.mansong != null ? "1" : "0", "coupon", coupon ? "1" : "0"));
		}
		return m("favorites_list", out);
	}

	// ---- vouchers: templates per store; a member claims one of each
	boolean expired(VoucherT t) { return t.end.compareTo(time(System.currentTimeMillis()).substring(0, 10)) < 0; }
	VoucherT template(String id) { for (VoucherT t : cat.vouchers) if (t.id.equals(id)) return t; return null; }
	/** 1 unused, 2 used, 3 expired */
	int voucherState(MVoucher v) { return v.used == 1 ? 2 : expired(template(v.tid)) ? 3 : 1; }

	Map<String, Object> voucherMap(String id, VoucherT t, String limitText) {
		return m("voucher_id", id, "voucher_title", t.title, "voucher_price", money(t.price).replace(".00", ""),
				"voucher_price_make_text", "满" + money(t.limit).replace(".00", "") + "元可用", "voucher_limit_text", limitText,
				"voucher_explain_text", "仅限" + stores.get(t.store_id).store_name + "使用", "voucher_date_text", "有效期至" + t.end,
				"store_name", stores.get(t.store_id).store_name);
	}

	/** The coupon list pages by "page" (the page number), as its callers send it. */
	private Object storeVouchers(Req r) {
		List<VoucherT> list = new ArrayList<>();
		for (VoucherT t : cat.vouchers) if (t.store_id.equals(r.s("store_id"))) list.add(t);
		List<Object> out = new ArrayList<>();
		for (VoucherT t : page(r, list, 10, r.i("page", 1)))
			out.add(voucherMap(t.id, t, expired(t) ? "已过期" : "剩余" + (t.total - t.given) + "张，每人限领1张"));
		return out;
	}

	private Object voucherSave(Req r) {
		VoucherT t = template(r.s("vid"));
		if (t == null) throw fail("优惠券不存在");
		if (expired(t)) throw fail("优惠券已过期");
		for (MVoucher v : r.me.vouchers) if (v.tid.equals(t.id)) throw fail("您已领取过该优惠券");
		if (t.given >= t.total) throw fail("优惠券已领完");
		MVoucher v = new MVoucher();
		v.id = next(); v.tid = t.id;
		r.me.vouchers.add(v);
		t.given++;
		return m("pass", "领取成功");
	}

	private Object memberVouchers(Req r) {
		String type = r.s("type").isEmpty() ? "1" : r.s("type");
		List<MVoucher> list = new ArrayList<>();
		for (MVoucher v : r.me.vouchers) if (type.equals("" + voucherState(v))) list.add(v);
		List<Object> out = new ArrayList<>();
		String[] names = {"", "未使用", "已使用", "已过期"};
		for (MVoucher v : page(r, list, 10, r.i("page", 1))) out.add(voucherMap(v.id, template(v.tid), names[voucherState(v)]));
		return out;
	}
}
