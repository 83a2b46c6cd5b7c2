package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import stub.Shop.*;

import static stub.Shop.fail;
import static stub.Shop.m;
import static stub.Shop.money;
import static stub.Shop.need;
import static stub.Shop.time;

/**
 * Cart, checkout (buy_step1/2, virtual buy_step2/3), orders and their states, payment requests,
 * refunds, logistics and evaluation of the stub shop server. Order states: 0 cancelled, 10 unpaid,
 * 20 paid, 30 shipped, 40 done. Orders are paid only from the member's balance (predeposit);
 * the Alipay step answers the args and sign and leaves the order unpaid.
 */
final class Trade {
	static final class CartItem { String cart_id, goods_id; int num; }
	static final class OGoods { String goods_id, name, image; double price; int num; }
	static final class Code { int rec_id, state; String code; }   // state 0 unused, 1 used, 2 in refund
	static final class Order {
		String order_id, order_sn, pay_sn, member, store_id, buyer_phone = "", payment_name = "", pickup_code = "",
				shipping_code = "", voucher = "";
		int state = 10, eval, vr, vr_days;
		double goods_amount, shipping_fee, voucher_price, order_amount;
		long add_time, ship_time, finish_time;
		Addr addr;
		List<OGoods> goods = new ArrayList<>();
		List<Code> codes = new ArrayList<>();
	}
	static final class Refund {
		String refund_id, refund_sn, order_id, message;
		double amount;
		long add_time;
		List<String> codes = new ArrayList<>();
	}

	final Shop shop;
	final List<Order> orders = new ArrayList<>();
	final List<Refund> refunds = new ArrayList<>();
	final Map<String, List<CartItem>> checkouts = new HashMap<>();   // freight_hash -> items
	int recSeq;
	boolean tracked = true;   // false: the carriers have no tracking entries yet (deliver answers no express_info)

	Trade(Shop shop) { this.shop = shop; }

	void reset() { orders.clear(); refunds.clear(); checkouts.clear(); recSeq = 0; tracked = true; }

	void routes(Map<String, Handler> r) {
		r.put("member_cart/cart_list", this::cartList);
		r.put("member_cart/cart_add", this::cartAdd);
		r.put("member_cart/cart_edit_quantity", this::cartQuantity);
		r.put("member_cart/cart_del", this::cartDel);
		r.put("member_buy/buy_step1", this::buyStep1);
		r.put("member_buy/change_address", this::changeAddress);
		r.put("member_buy/check_password", q -> { password(q); return m("pass", "支付密码正确"); });
		r.put("member_buy/buy_step2", this::buyStep2);
		r.put("member_vr_buy/buy_step2", this::vrBuyStep2);
		r.put("member_vr_buy/buy_step3", this::vrBuyStep3);
		r.put("member_payment/payment_list", q -> m("payment_text", "请选择支付方式", "payment_list",
				Collections.singletonList(m("payment_code", "alipay_app", "text", "支付宝", "image", shop.img("blue")))));
		r.put("member_payment/pay", this::pay);
		r.put("member_payment/vr_pay", this::pay);
		r.put("member_order/order_list", this::orderList);
		r.put("member_order/state_noeval_menu", q -> Arrays.asList(
				m("name", "实物订单", "type", "state_noeval", "column", "en_order_list"),
				m("name", "虚拟订单", "type", "state_noeval", "column", "vr_order_list")));
		r.put("member_order/show_en_order", q -> detail(order(q, 0)));
		r.put("member_order/show_vr_order", q -> detail(order(q, 1)));
		r.put("member_order/order_cancel", q -> cancel(order(q, -1)));
		r.put("member_order/vr_order_cancel", q -> cancel(order(q, 1)));
		r.put("member_order/order_receive", this::receive);
		r.put("member_order/deliver", this::deliver);
		r.put("member_order/en_add_refund_view", q -> refundView(refundable(order(q, 0))));
		r.put("member_order/en_add_refund", this::enRefund);
		r.put("member_order/en_refund_detail", this::enRefundDetail);
		r.put("member_order/apply_refund", this::vrRefundView);
		r.put("member_order/add_refund", this::vrRefund);
		r.put("member_order/show_vr_refund", this::vrRefundDetail);
		r.put("member_evaluate/en_evaluate_view", q -> evaluateView(order(q, 0)));
		r.put("member_evaluate/vr_evaluate_view", q -> evaluateView(order(q, 1)));
		r.put("member_evaluate/add_evaluate", q -> evaluate(q, order(q, 0)));
		r.put("member_evaluate/add_vr_evaluate", q -> evaluate(q, order(q, 1)));
		r.put("sns_album/swfupload", this::upload);
		r.put("sns_album/album_pic_del", q -> { shop.uploads.remove(q.s("file_id")); return m("pass", "图片已删除"); });
	}

	// ---- cart
	private Object cartList(Req r) {
		List<CartItem> sorted = new ArrayList<>();
		for (String sid : shop.stores.keySet()) for (CartItem c : r.me.cart) if (shop.goods.get(c.goods_id).store_id.equals(sid)) sorted.add(c);
		List<Object> out = new ArrayList<>();
		for (CartItem c : sorted) {
			Goods g = shop.goods.get(c.goods_id);
			out.add(m("cart_id", c.cart_id, "store_id", g.store_id, "store_name", shop.stores.get(g.store_id).store_name,
					"goods_id", g.goods_id, "goods_name", g.name, "goods_price", money(g.price), "goods_num", "" + c.num,
					"goods_image_url", shop.goodsImg(g), "storage_state", g.storage >= c.num));
		}
		return m("cart_list", out);
	}

	private Object cartAdd(Req r) {
		Goods g = shop.goods(r.s("goods_id"));
		if (g.is_virtual == 1) throw fail("虚拟商品请直接购买");
		int n = r.i("quantity", 1);
		if (n < 1) throw fail("购买数量错误");
		CartItem c = null;
		for (CartItem x : r.me.cart) if (x.goods_id.equals(g.goods_id)) c = x;
		if ((c == null ? 0 : c.num) + n > g.storage) throw fail("库存不足");
		if (c == null) {
			c = new CartItem();
			c.cart_id = shop.next(); c.goods_id = g.goods_id;
			r.me.cart.add(c);
		}
		c.num += n;
		return m("pass", "已加入购物车");
	}

	CartItem cartItem(Member me, String id) {
		for (CartItem c : me.cart) if (c.cart_id.equals(id)) return c;
		throw fail("购物车中没有该商品");
	}

	CartItem cartItem(Req r) { return cartItem(r.me, r.s("cart_id")); }

	private Object cartQuantity(Req r) {
		CartItem c = cartItem(r);
		int n = r.i("quantity", 0);
		if (n < 1) throw fail("购买数量错误");
		if (n > shop.goods.get(c.goods_id).storage) throw fail("库存不足");
		c.num = n;
		return m("quantity", "" + n);
	}

	private Object cartDel(Req r) {
		r.me.cart.remove(cartItem(r));
		return m("pass", "已从购物车删除");
	}

	// ---- checkout of physical goods
	/** cart_id = "id|num,id|num": cart ids when ifcart=1, goods ids when ifcart=0. */
	List<CartItem> items(Req r) {
		List<CartItem> list = new ArrayList<>();
		for (String part : r.s("cart_id").split(",")) {
			String[] x = part.split("\\|");
			if (x[0].isEmpty()) continue;
			CartItem c = new CartItem();
			c.num = x.length > 1 ? Integer.parseInt(x[1].trim()) : 1;
			if (r.s("ifcart").equals("1")) {
				c.cart_id = x[0];
				c.goods_id = cartItem(r.me, x[0]).goods_id;
			} else c.goods_id = x[0];
			Goods g = shop.goods(c.goods_id);
			if (g.is_virtual == 1) throw fail("虚拟商品请直接购买");
			if (c.num < 1) throw fail("购买数量错误");
			if (g.storage < c.num) throw fail(g.name + "库存不足");
			list.add(c);
		}
		if (list.isEmpty()) throw fail("请选择商品");
		return list;
	}

	Map<String, List<CartItem>> byStore(List<CartItem> items) {
		Map<String, List<CartItem>> m = new LinkedHashMap<>();
		for (String sid : shop.stores.keySet())
			for (CartItem c : items) if (shop.goods.get(c.goods_id).store_id.equals(sid)) m.computeIfAbsent(sid, k -> new ArrayList<>()).add(c);
		return m;
	}

	double total(List<CartItem> items) { double t = 0; for (CartItem c : items) t += shop.goods.get(c.goods_id).price * c.num; return t; }

	/** The best mansong rule the store total reaches, or null. */
	Rule mansong(String storeId, double total) {
		Store s = shop.stores.get(storeId);
		Rule best = null;
		if (s.mansong != null) for (Rule x : s.mansong.rules) if (x.price <= total && (best == null || x.discount > best.discount)) best = x;
		return best;
	}

	double net(String storeId, List<CartItem> items) {
		double t = total(items);
		Rule x = mansong(storeId, t);
		return x == null ? t : t - x.discount;
	}

	double freight(double net, Addr a) { return !"0".equals(a.dlyp_id) || net >= shop.cat.free_freight ? 0 : shop.cat.freight; }

	Addr defaultAddr(Member me) {
		for (String t : new String[]{"0", "1"}) for (Addr a : me.addrs) if (a.dlyp_type.equals(t) && a.is_default == 1) return a;
		return me.addrs.isEmpty() ? null : me.addrs.get(0);
	}

	private Object buyStep1(Req r) {
		List<CartItem> items = items(r);
		String hash = "F" + shop.next();
		checkouts.put(hash, items);
		List<Object> stores = new ArrayList<>();
		double sum = 0;
		for (Map.Entry<String, List<CartItem>> e : byStore(items).entrySet()) {
			Store s = shop.stores.get(e.getKey());
			double t = total(e.getValue()), net = net(s.store_id, e.getValue());
			sum += net;
			List<Object> goods = new ArrayList<>();
			for (CartItem c : e.getValue()) {
				Goods g = shop.goods.get(c.goods_id);
				goods.add(m("goods_id", g.goods_id, "goods_name", g.name, "goods_num", "" + c.num, "goods_price", money(g.price), "goods_image_url", shop.goodsImg(g)));
			}
			List<Object> vouchers = new ArrayList<>();
			for (MVoucher v : r.me.vouchers) {
				VoucherT vt = shop.template(v.tid);
				if (shop.voucherState(v) == 1 && vt.store_id.equals(s.store_id) && net >= vt.limit)
					vouchers.add(m("voucher_id", v.id, "voucher_title", vt.title, "voucher_price", money(vt.price),
							"desc", vt.title + "（满" + money(vt.limit) + "减" + money(vt.price) + "）"));
			}
			Map<String, Object> o = m("store_id", s.store_id, "store_name", s.store_name, "store_goods_total", money(t),
					"goods_list", goods, "store_voucher_list", vouchers);
			Rule x = mansong(s.store_id, t);
			if (x != null) o.put("store_mansong_info", m("store_mansong_text", "满" + money(x.price) + "减" + money(x.discount)
					+ (x.goods_name.isEmpty() ? "" : "，送" + x.goods_name), "store_mansong_discount", money(x.discount)));
			stores.add(o);
		}
		Map<String, Object> d = m("freight_hash", hash, "vat_hash", "V" + hash.substring(1), "pay_price_text", "实付款：",
				"order_goods_total", money(sum), "available_predeposit_text", "可用预存款：￥" + money(r.me.predeposit),
				"pay_password_text", "支付密码：", "store_vouche_list_text", "选择店铺优惠券", "store_cart_list", stores);
		Addr a = defaultAddr(r.me);
		if (a != null) d.put("address_info", shop.addrMap(a));
		return d;
	}

	private Object changeAddress(Req r) {
		List<CartItem> items = checkouts.get(r.s("freight_hash"));
		if (items == null) throw fail("请重新提交订单");
		Addr a = shop.addr(r);
		List<Object> content = new ArrayList<>();
		StringBuilder batch = new StringBuilder();
		for (Map.Entry<String, List<CartItem>> e : byStore(items).entrySet()) {
			double f = freight(net(e.getKey(), e.getValue()), a);
			content.add(m("store_id", e.getKey(), "goods_freight", f));
			batch.append(batch.length() == 0 ? "" : ",").append(e.getKey()).append(':').append(f);
		}
		return m("offpay_hash", "O" + a.address_id + "_" + r.s("freight_hash"), "offpay_hash_batch", batch.toString(),
				"content", content, "address_info", shop.addrMap(a));
	}

	void password(Req r) { if (!r.me.password.equals(r.s("password"))) throw fail("支付密码错误"); }

	Order newOrder(Member me, String storeId, int vr) {
		Order o = new Order();
		o.order_id = shop.next();
		o.order_sn = String.format("%d%06d", System.currentTimeMillis() / 1000, Integer.parseInt(o.order_id));
		o.member = me.username; o.store_id = storeId; o.vr = vr;
		o.add_time = System.currentTimeMillis();
		return o;
	}

	OGoods line(Goods g, int num) {
		OGoods x = new OGoods();
		x.goods_id = g.goods_id; x.name = g.name; x.image = shop.goodsImg(g); x.price = g.price; x.num = num;
		return x;
	}

	private Object buyStep2(Req r) {
		List<CartItem> items = items(r);
		Addr a = shop.addr(r);
		boolean pd = r.s("pd_pay").equals("1");
		if (pd) password(r);
		Map<String, MVoucher> vouchers = new HashMap<>();
		for (String v : r.s("voucher").split(",")) {
			String[] x = v.split("\\|");
			if (x[0].isEmpty()) continue;
			MVoucher mv = null;
			for (MVoucher y : r.me.vouchers) if (y.id.equals(x[0]) && shop.voucherState(y) == 1) mv = y;
			if (mv == null || x.length < 2 || !shop.template(mv.tid).store_id.equals(x[1])) throw fail("优惠券不可用");
			vouchers.put(x[1], mv);
		}
		String paySn = "P" + System.currentTimeMillis() / 1000 + shop.next();
		List<Order> made = new ArrayList<>();
		double sum = 0;
		for (Map.Entry<String, List<CartItem>> e : byStore(items).entrySet()) {
			Order o = newOrder(r.me, e.getKey(), 0);
			o.pay_sn = paySn;
			o.addr = shop.gson.fromJson(shop.gson.toJson(a), Addr.class);   // a copy: later edits leave the order alone
			for (CartItem c : e.getValue()) o.goods.add(line(shop.goods.get(c.goods_id), c.num));
			o.goods_amount = total(e.getValue());
			double net = net(e.getKey(), e.getValue());
			o.shipping_fee = freight(net, a);
			MVoucher mv = vouchers.get(e.getKey());
			if (mv != null) {
				VoucherT t = shop.template(mv.tid);
				if (net < t.limit) throw fail("未满足优惠券使用条件");
				o.voucher = mv.id;
				o.voucher_price = t.price;
			}
			o.order_amount = Math.max(0, net + o.shipping_fee - o.voucher_price);
			sum += o.order_amount;
			made.add(o);
		}
		if (pd && r.me.predeposit < sum) throw fail("预存款余额不足");
		for (Order o : made) {
			for (OGoods x : o.goods) shop.goods.get(x.goods_id).storage -= x.num;
			for (MVoucher v : r.me.vouchers) if (v.id.equals(o.voucher)) v.used = 1;
			orders.add(o);
			if (pd) paid(o, r.me);
		}
		if (r.s("ifcart").equals("1")) for (CartItem c : items) r.me.cart.removeIf(x -> x.cart_id.equals(c.cart_id));
		return m("pay_sn", paySn);
	}

	/** Pays from the member's balance (predeposit). */
	void paid(Order o, Member me) {
		me.predeposit -= o.order_amount;
		o.state = 20;
		o.payment_name = "预存款支付";
		for (OGoods x : o.goods) shop.goods.get(x.goods_id).salenum += x.num;
		if (o.vr == 1) for (int i = 0; i < o.goods.get(0).num; i++) {
			Code c = new Code();
			c.rec_id = ++recSeq;
			c.code = String.format("%04d%08d", Integer.parseInt(o.order_id) % 10000, shop.rnd.nextInt(100000000));
			o.codes.add(c);
		} else if (!"0".equals(o.addr.dlyp_id)) o.pickup_code = shop.code6();
	}

	// ---- virtual goods
	Goods vrGoods(Req r) {
		Goods g = shop.goods(r.s("goods_id"));
		if (g.is_virtual != 1) throw fail("该商品不是虚拟商品");
		int n = r.i("quantity", 0);
		if (n < 1) throw fail("购买数量错误");
		if (n > g.storage) throw fail("库存不足");
		return g;
	}

	private Object vrBuyStep2(Req r) {
		Goods g = vrGoods(r);
		Store s = shop.stores.get(g.store_id);
		return m("pay_price_text", "实付款：", "goods_total_text", "商品总价：", "phone_text", "接收兑换码的手机：",
				"available_predeposit_text", "可用预存款：￥" + money(r.me.predeposit), "pay_password_text", "支付密码：",
				"goods_info", m("goods_id", g.goods_id, "goods_name", g.name, "goods_price", money(g.price),
						"goods_image_url", shop.goodsImg(g), "goods_total", money(g.price * r.i("quantity", 1))),
				"store_info", m("store_id", s.store_id, "store_name", s.store_name, "store_label", shop.img(s.label)));
	}

	private Object vrBuyStep3(Req r) {
		Goods g = vrGoods(r);
		String phone = need(r.s("buyer_phone"), "请填写接收兑换码的手机号");
		boolean pd = r.s("pd_pay").equals("1");
		if (pd) password(r);
		Order o = newOrder(r.me, g.store_id, 1);
		o.pay_sn = o.order_sn;
		o.buyer_phone = phone;
		o.vr_days = g.vr_days;
		o.goods.add(line(g, r.i("quantity", 1)));
		o.goods_amount = o.order_amount = g.price * r.i("quantity", 1);
		if (pd && r.me.predeposit < o.order_amount) throw fail("预存款余额不足");
		g.storage -= r.i("quantity", 1);
		orders.add(o);
		if (pd) paid(o, r.me);
		return m("pay_sn", o.pay_sn);
	}

	// ---- payment: answers the Alipay request for the unpaid orders; the orders stay unpaid
	private Object pay(Req r) {
		boolean vr = r.s("op").equals("vr_pay");
		List<Order> list = new ArrayList<>();
		for (Order o : orders) if (o.member.equals(r.me.username) && o.vr == (vr ? 1 : 0) && o.pay_sn.equals(r.s("pay_sn")) && o.state == 10) list.add(o);
		if (list.isEmpty()) throw fail("订单不存在或已支付");
		if (!r.s("payment_code").equals("alipay_app")) throw fail("不支持的支付方式");
		double sum = 0;
		StringBuilder subject = new StringBuilder();
		for (Order o : list) {
			sum += o.order_amount;
			for (OGoods x : o.goods) subject.append(subject.length() == 0 ? "" : ",").append(x.name);
		}
		String args = "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + r.s("pay_sn")
				+ "\"&subject=\"" + subject + "\"&body=\"万猫商城订单\"&total_fee=\"" + money(sum)
				+ "\"&notify_url=\"http://mobile.shop.example/index.php?act=payment&op=notify\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec("stub-shop-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String sign = Base64.getEncoder().encodeToString(mac.doFinal(args.getBytes(StandardCharsets.UTF_8)));
			return m("pass", m("args", args, "sign", URLEncoder.encode(sign, "UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- orders
	/** vr: 0 physical, 1 virtual, -1 either. */
	Order order(Req r, int vr) {
		for (Order o : orders)
			if (o.order_id.equals(r.s("order_id")) && o.member.equals(r.me.username) && (vr < 0 || o.vr == vr)) return o;
		throw fail("订单不存在");
	}

	Refund refundOf(Order o) { for (Refund f : refunds) if (f.order_id.equals(o.order_id)) return f; return null; }

	String stateText(Order o) {
		if (o.vr == 0 && o.state == 20 && refundOf(o) != null) return "退款处理中";
		switch (o.state) {
			case 0: return "已取消";
			case 10: return "待付款";
			case 20: return o.vr == 1 ? "待使用" : "待发货";
			case 30: return "待收货";
			default: return "交易完成";
		}
	}

	String buttonNext(Order o) { return o.state == 10 ? "去支付" : o.state == 30 ? "确认收货" : o.state == 40 && o.eval == 0 ? "评价订单" : ""; }
	String buttonCancel(Order o) { return o.state == 10 ? "取消订单" : o.state == 20 && o.vr == 0 && refundOf(o) == null ? "申请退款" : ""; }

	boolean match(Order o, String type) {
		switch (type) {
			case "state_new": return o.state == 10;
			case "state_pay": return o.state == 20;
			case "state_send": return o.state == 30;
			case "state_noeval": return o.state == 40 && o.eval == 0;
			default: return true;
		}
	}

	Map<String, Object> orderGoods(Order o) {
		List<Object> list = new ArrayList<>();
		for (OGoods x : o.goods) list.add(m("goods_id", x.goods_id, "goods_name", x.name, "goods_num", "" + x.num, "goods_image_url", x.image));
		return m("order_id", o.order_id, "evaluation_state", "" + o.eval, "extend_order_goods", list);
	}

	Map<String, Object> row(Order o) {
		Store s = shop.stores.get(o.store_id);
		return m("order_id", o.order_id, "order_sn", o.order_sn, "pay_sn", o.pay_sn, "column", o.vr == 1 ? "vr_order_list" : "en_order_list",
				"refund_type", "0", "store_name", s.store_name, "store_logo", shop.img(s.label),
				"order_state", "" + o.state, "state_desc", stateText(o), "pay_amount_txt", "实付款：", "order_amount", money(o.order_amount),
				"dlyo_pickup_code", o.pickup_code, "dlyo_buttom_text", "查看自提码", "button_next", buttonNext(o),
				"button_expressage", o.ship_time > 0 ? "查看物流" : "", "button_cancel", buttonCancel(o), "order_list", orderGoods(o));
	}

	Map<String, Object> refundRow(Refund f) {
		Order o = null;
		for (Order x : orders) if (x.order_id.equals(f.order_id)) o = x;
		Store s = shop.stores.get(o.store_id);
		return m("refund_type", "1", "refund_id", f.refund_id, "column", o.vr == 1 ? "vr_order_list" : "en_order_list",
				"store_name", s.store_name, "store_logo", shop.img(s.label), "refund_amount_text", "退款金额：", "refund_amount", money(f.amount),
				"admin_state", "退款待审核", "pay_amount_txt", "退款金额：", "order_amount", money(f.amount), "state_desc", "退款待审核",
				"order_list", orderGoods(o));
	}

	/** The rows of one list: column en_order_list / vr_order_list, type state_* (state_refund: refunds). */
	List<Map<String, Object>> rows(Member me, String column, String type) {
		int vr = column.equals("vr_order_list") ? 1 : 0;
		List<Map<String, Object>> out = new ArrayList<>();
		if (type.equals("state_refund")) {
			for (int i = refunds.size() - 1; i >= 0; i--) {
				Refund f = refunds.get(i);
				for (Order o : orders) if (o.order_id.equals(f.order_id) && o.member.equals(me.username) && o.vr == vr) out.add(refundRow(f));
			}
			return out;
		}
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.member.equals(me.username) && o.vr == vr && match(o, type)) out.add(row(o));
		}
		return out;
	}

	Map<String, Object> orderColumn(Member me, String column, String name, String[] items) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < items.length; i += 2)
			list.add(m("name", items[i], "type", items[i + 1], "value", "" + rows(me, column, items[i + 1]).size(), "image", shop.img("cat")));
		return m("column", column, "column_name", name, "column_subhead", "查看全部订单", "column_image", shop.img(column.startsWith("vr") ? "ticket" : "store"),
				"column_list", list);
	}

	private Object orderList(Req r) {
		String column = r.s("column").isEmpty() ? "en_order_list" : r.s("column");
		return Shop.page(r, rows(r.me, column, r.s("type")), 10, r.i("curpage", 1));
	}

	private Object detail(Order o) {
		Store s = shop.stores.get(o.store_id);
		Map<String, Object> d = m("order_state", "" + o.state, "order_sn_text", "订单编号：", "order_sn", o.order_sn,
				"pay_sn", o.pay_sn, "store_id", s.store_id, "store_name", s.store_name, "store_label", shop.img(s.label),
				"state_desc_text", "支付方式：", "payment_name", o.payment_name.isEmpty() ? "在线支付（未付款）" : o.payment_name,
				"order_amount_text", "实付金额：", "order_amount", money(o.order_amount), "add_time_text", "下单时间：", "add_time", time(o.add_time),
				"evaluation_state", "" + o.eval, "button_cancel", buttonCancel(o), "button_next", buttonNext(o),
				"button_expressage", o.ship_time > 0 ? "查看物流" : "");
		OGoods g = o.goods.get(0);
		if (o.vr == 1) {
			List<Object> codes = new ArrayList<>();
			String[] st = {"未使用", "已使用", "退款中"};
			boolean unused = false;
			for (Code c : o.codes) { codes.add(m("vr_code", c.code, "vr_state_text", st[c.state])); unused |= c.state == 0; }
			if (o.state == 20 && unused) d.put("button_cancel", "申请退款");   // the detail offers the refund of unused codes
			d.putAll(m("buyer_phone_text", "接收手机：", "buyer_phone", o.buyer_phone, "goods_num_text", "数量：", "goods_num", "" + g.num,
					"vr_indate_text", "有效期至：", "vr_indate", time(o.add_time + o.vr_days * 86400000L).substring(0, 10),
					"code_list", codes, "goods_id", g.goods_id, "goods_name", g.name, "goods_image", g.image));
			return d;
		}
		List<Object> goods = new ArrayList<>();
		for (OGoods x : o.goods)
			goods.add(m("goods_id", x.goods_id, "goods_name", x.name, "goods_num", "" + x.num, "image_60_url", x.image,
					"goods_price", money(x.price), "order_amount", money(x.price * x.num)));
		d.putAll(m("extend_order_common", m("dlyo_pickup_code", o.pickup_code, "reciver_name", o.addr.true_name,
						"reciver_info", m("phone", o.addr.mob_phone, "address", shop.fullAddress(o.addr))),
				"goods_list", goods, "order_amount_text", "商品总额：", "goods_amount", money(o.goods_amount),
				"shipping_fee_text", "运费：", "shipping_fee", money(o.shipping_fee)));
		return d;
	}

	private Object cancel(Order o) {
		if (o.state != 10) throw fail("该订单不能取消");
		o.state = 0;
		for (OGoods x : o.goods) shop.goods.get(x.goods_id).storage += x.num;
		for (MVoucher v : shop.members.get(o.member).vouchers) if (v.id.equals(o.voucher)) v.used = 0;
		return m("pass", "订单已取消");
	}

	private Object receive(Req r) {
		Order o = order(r, 0);
		if (o.state != 30) throw fail("该订单不能确认收货");
		o.state = 40;
		o.finish_time = System.currentTimeMillis();
		return m("pass", "已确认收货");
	}

	private Object deliver(Req r) {
		Order o = order(r, 0);
		if (o.ship_time == 0) throw fail("订单尚未发货");
		Store s = shop.stores.get(o.store_id);
		List<Object> goods = new ArrayList<>();
		for (OGoods x : o.goods)
			goods.add(m("goods_id", x.goods_id, "goods_image", x.image, "goods_name", x.name, "goods_price_text", "￥" + money(x.price), "goods_num", "" + x.num));
		List<Object> trace = new ArrayList<>();
		trace.add(m("context", "【" + s.area + "】" + s.express + "已揽收", "time", time(o.ship_time)));
		trace.add(m("context", "快件已发往【" + o.addr.area_info + "】", "time", time(o.ship_time + 1000)));
		if (o.finish_time > 0) trace.add(m("context", "快件已签收，签收人：" + o.addr.true_name, "time", time(o.finish_time)));
		return m("express_logo", shop.img("express"), "deliver_state_text", "物流状态：", "deliver_state", o.finish_time > 0 ? "已签收" : "运输中",
				"e_name_text", "承运公司：", "e_name", s.express, "shipping_code_text", "运单编号：", "shipping_code", o.shipping_code,
				"goods_list_text", "商品信息", "goods_list", goods, "deliver_text", "物流跟踪", "express_info", tracked ? trace : null);
	}

	// ---- refunds
	Order refundable(Order o) {
		if (o.state != 20 || refundOf(o) != null) throw fail("该订单不能申请退款");
		return o;
	}

	private Object refundView(Order o) {
		Store s = shop.stores.get(o.store_id);
		List<Object> goods = new ArrayList<>();
		for (OGoods x : o.goods)
			goods.add(m("goods_id", x.goods_id, "goods_image", x.image, "goods_name", x.name, "goods_num", "" + x.num, "goods_price", money(x.price)));
		return m("store_id", s.store_id, "store_name", s.store_name, "goods_list", goods,
				"order_amount", money(o.order_amount), "refund_reason_text", "退款原因：取消订单，全额退款", "buyer_message_text", "请填写退款说明");
	}

	Refund newRefund(Order o, double amount, String message) {
		Refund f = new Refund();
		f.refund_id = shop.next();
		f.refund_sn = "R" + o.order_sn;
		f.order_id = o.order_id; f.amount = amount; f.message = message;
		f.add_time = System.currentTimeMillis();
		refunds.add(f);
		return f;
	}

	private Object enRefund(Req r) {
		Order o = refundable(order(r, 0));
		newRefund(o, o.order_amount, need(r.s("buyer_message"), "请填写退款说明"));
		return m("pass", "退款申请已提交");
	}

	Refund refund(Req r, int vr) {
		for (Refund f : refunds)
			if (f.refund_id.equals(r.s("refund_id")))
				for (Order o : orders) if (o.order_id.equals(f.order_id) && o.member.equals(r.me.username) && o.vr == vr) return f;
		throw fail("退款记录不存在");
	}

	private Object enRefundDetail(Req r) {
		Refund f = refund(r, 0);
		return m("refund_amount_text", "退款金额：￥" + money(f.amount), "seller_state_text", "待审核",
				"refund_sn_text", "退款编号：" + f.refund_sn, "refund_state_text", "退款状态：处理中", "reason_info_text", "退款原因：取消订单",
				"buyer_message_text", "退款说明：" + f.message, "seller_message_text", "");
	}

	private Object vrRefundView(Req r) {
		Order o = order(r, 1);
		List<Object> codes = new ArrayList<>();
		for (Code c : o.codes) if (c.state == 0) codes.add(m("vr_code", c.code, "rec_id", c.rec_id));
		if (o.state != 20 || codes.isEmpty()) throw fail("该订单不能申请退款");
		OGoods g = o.goods.get(0);
		return m("goods_image", g.image, "goods_name", g.name, "code_list_text", "选择退款的兑换码",
				"buyer_message_text", "退款说明", "code_list", codes);
	}

	private Object vrRefund(Req r) {
		Order o = order(r, 1);
		List<Code> picked = new ArrayList<>();
		for (String id : r.s("rec_id").replaceAll("[\\[\\]\\s\"]", "").split(","))
			for (Code c : o.codes) if (!id.isEmpty() && id.equals("" + c.rec_id) && c.state == 0) picked.add(c);
		if (picked.isEmpty()) throw fail("请选择要退款的兑换码");
		Refund f = newRefund(o, o.goods.get(0).price * picked.size(), r.s("buyer_message"));
		for (Code c : picked) { c.state = 2; f.codes.add(c.code); }
		return m("pass", "退款申请已提交");
	}

	private Object vrRefundDetail(Req r) {
		Refund f = refund(r, 1);
		Order o = null;
		for (Order x : orders) if (x.order_id.equals(f.order_id)) o = x;
		OGoods g = o.goods.get(0);
		return m("refund_amount_text", "退款金额：", "refund_amount", money(f.amount), "admin_state_text", "审核状态：",
				"state_text", "待审核", "goods_image", g.image, "goods_name", g.name, "goods_num", "" + f.codes.size(),
				"add_time_text", "申请时间：", "add_time", time(f.add_time), "admin_time_text", "审核时间：", "admin_time", "",
				"refund_sn_text", "退款编号：", "refund_sn", f.refund_sn, "code_sn_text", "退款兑换码：", "code_sn", f.codes,
				"buyer_message_text", "退款说明：", "buyer_message", f.message);
	}

	// ---- evaluation and pictures
	private Object evaluateView(Order o) {
		if (o.state != 40 || o.eval != 0) throw fail("该订单不能评价");
		List<Object> goods = new ArrayList<>();
		for (OGoods x : o.goods)
			goods.add(m("goods_id", x.goods_id, "goods_name", x.name, "goods_image", x.image, "goods_price_text", "￥" + money(x.price) + " x " + x.num));
		return m("evaluate_text", m("anony_text", "匿名评价", "score_text", "商品评分"), "goods_list", goods);
	}

	/** goods = [{"goods_id": {"score": "1".."5", "comment": "...", "geval_image": "url,url"}}, ...] */
	private Object evaluate(Req r, Order o) {
		evaluateView(o);
		JsonElement list;
		try { list = JsonParser.parseString(r.s("goods")); } catch (RuntimeException e) { throw fail("评价内容格式错误"); }
		if (!list.isJsonArray() || list.getAsJsonArray().size() == 0) throw fail("请评价商品");
		List<Review> made = new ArrayList<>();
		List<Goods> of = new ArrayList<>();
		for (JsonElement e : list.getAsJsonArray())
			for (Map.Entry<String, JsonElement> g : e.getAsJsonObject().entrySet()) {
				boolean inOrder = false;
				for (OGoods x : o.goods) inOrder |= x.goods_id.equals(g.getKey());
				if (!inOrder) throw fail("订单中没有该商品");
				JsonObject v = g.getValue().getAsJsonObject();
				Review rv = new Review();
				rv.score = v.has("score") ? Integer.parseInt(v.get("score").getAsString().trim()) : 0;
				if (rv.score < 1 || rv.score > 5) throw fail("请为商品评分");
				rv.content = v.has("comment") ? v.get("comment").getAsString() : "";
				String images = v.has("geval_image") ? v.get("geval_image").getAsString() : "";
				for (String i : images.split(",")) if (!i.trim().isEmpty()) rv.images.add(i.trim());
				String u = r.me.username;
				rv.member = r.s("anony").equals("1") ? u.charAt(0) + "***" : u;
				rv.time = time(System.currentTimeMillis());
				made.add(rv);
				of.add(shop.goods.get(g.getKey()));
			}
		for (int i = 0; i < made.size(); i++) of.get(i).reviews.add(made.get(i));
		o.eval = 1;
		return m("pass", "评价成功");
	}

	private Object upload(Req r) {
		byte[] f = r.files.get("file");
		if (f == null || f.length == 0) throw fail("请选择图片");
		String url = shop.saveUpload(f, ".jpg");
		return m("file_id", url.substring(url.lastIndexOf('/') + 1), "file_url", url);
	}

	// ---- seller side, for tests: ship paid orders, redeem codes
	int shipPaid() {
		int n = 0;
		for (Order o : orders)
			if (o.vr == 0 && o.state == 20 && refundOf(o) == null) {
				o.state = 30;
				o.ship_time = System.currentTimeMillis();
				o.shipping_code = "75" + o.order_sn;
				shop.note(o.member, "您的订单" + o.order_sn + "已发货。");
				n++;
			}
		return n;
	}

	int redeemCodes() {
		int n = 0;
		for (Order o : orders) {
			if (o.vr != 1 || o.state != 20) continue;
			for (Code c : o.codes) if (c.state == 0) { c.state = 1; n++; }
			boolean open = false;
			for (Code c : o.codes) open |= c.state != 1;
			if (!open) { o.state = 40; o.finish_time = System.currentTimeMillis(); }
		}
		return n;
	}
}
