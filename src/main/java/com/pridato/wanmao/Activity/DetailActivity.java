/*
 * Hosts many secondary screens in one activity: a caller starts it with an int screen code, and
 * installSimpleFragment turns that code into a newly constructed fragment passed to
 * replaceFragment. The constants below are the only vocabulary shared between this switch and
 * callers such as MainActivity, which puts them under the "fragment_index" Intent extra together
 * with a "title" string. onCreateView only reduces the top bar to its back control. Codes not
 * listed in the switch fall through to default, and no fragment is installed.
 */
package com.pridato.wanmao.Activity;

import com.pridato.wanmao.fragment.PictureDetailsFragment;
import com.pridato.wanmao.fragment.center.FeedbackFragment;
import com.pridato.wanmao.fragment.center.address.AddressItemFragment;
import com.pridato.wanmao.fragment.center.address.EditAddressFragment;
import com.pridato.wanmao.fragment.center.address.EditDlypAddressFragment;
import com.pridato.wanmao.fragment.center.collect.CollectGoodFragment;
import com.pridato.wanmao.fragment.center.collect.CollectStoreFragment;
import com.pridato.wanmao.fragment.center.collect.CouponsFragment;
import com.pridato.wanmao.fragment.center.collect.StoreCouponsListFragment;
import com.pridato.wanmao.fragment.center.coupons.CouponsItem;
import com.pridato.wanmao.fragment.center.info.MessageDetailFragment;
import com.pridato.wanmao.fragment.center.info.MessageFragment;
import com.pridato.wanmao.fragment.center.info.MyinfoFragment;
import com.pridato.wanmao.fragment.center.info.SettingFragment;
import com.pridato.wanmao.fragment.center.login.EditPasswordFragment;
import com.pridato.wanmao.fragment.center.login.LoginFragment;
import com.pridato.wanmao.fragment.center.login.RegisterFragment;
import com.pridato.wanmao.fragment.center.login.ResetPwdFragment;
import com.pridato.wanmao.fragment.center.login.ResetPwdFragment2;
import com.pridato.wanmao.fragment.center.login.ResetPwdFragment3;
import com.pridato.wanmao.fragment.center.order.ChoicenessListFragment;
import com.pridato.wanmao.fragment.center.order.EnOrderDetailFragment;
import com.pridato.wanmao.fragment.center.order.MyOrderFragment;
import com.pridato.wanmao.fragment.center.order.UnTakeFragment;
import com.pridato.wanmao.fragment.center.order.VrOrderCancelDetailFragment;
import com.pridato.wanmao.fragment.center.order.VrOrderCancelFragment;
import com.pridato.wanmao.fragment.center.order.VrOrderDetailFragment;
import com.pridato.wanmao.fragment.classify.evaluate.VrEvaluateFragment;
import com.pridato.wanmao.fragment.classify.goodslist.CategoryFragment;
import com.pridato.wanmao.fragment.classify.goodslist.GoodDetailFragment;
import com.pridato.wanmao.fragment.classify.goodslist.ScreenFragment;
import com.pridato.wanmao.fragment.classify.goodslist.ScreenItemFragment;
import com.pridato.wanmao.fragment.classify.goodslist.StoreFragment;
import com.pridato.wanmao.fragment.classify.reply.ReplyFragment;
import com.pridato.wanmao.fragment.home.SearchFragment;
import com.pridato.wanmao.fragment.shopping.DelvierFragment;
import com.pridato.wanmao.fragment.shopping.EditOrderFragment;
import com.pridato.wanmao.fragment.shopping.EditVrOrderFragment;
import com.pridato.wanmao.fragment.shopping.PayFragment;
import com.pridato.wanmao.fragment.shopping.RefundDetailFragment;
import com.pridato.wanmao.fragment.shopping.RefundFragment;
import com.pridato.wanmao.fragment.shopping.ShoppingCarFragment;

import org.obsalor.library_main.widget.TopBarLayout;
import org.elnetra.utils.fragment.WebFragment;

/**
 * Every screen reached this way starts from the same top bar setup; any bar controls beyond the
 * back button are not configured here.
 */
public class DetailActivity extends BaseActivity {


    /**
     * Screen codes sent by callers and matched in installSimpleFragment. Each value must stay
     * distinct, because Java rejects duplicate case labels. Changing a value makes any caller that
     * still sends the old number open a different screen or none.
     */
    public final static int FRAGMENT_LOGIN = 0;
    public final static int FRAGMENT_Register = 1;
    public final static int FRAGMENT_CATEGROP = 2;
    /**
     * Code 3 opens EditPasswordFragment, while 38, 41 and 42 open ResetPwdFragment,
     * ResetPwdFragment2 and ResetPwdFragment3; pick a code by the switch below, not by the
     * constant name.
     */
    public final static int FRAGMENT_RESET_PWD = 3;
    public final static int FRAGMENT_GOOD_DETAILS = 4;
    public final static int FRAGMENT_MYORDER = 5;
    public final static int FRAGMENT_TAKE = 6;
    public final static int FRAGMENT_COLLECT_GOOD = 7;
    public final static int FRAGMENT_COLLECT_SHOP = 8;
    public final static int FRAGMENT_ADDRESS_LIST = 9;
    public final static int FRAGMENT_SETTING = 10;
    public final static int FRAGMENT_COUPONS = 11;
    public final static int FRAGMENT_STORE = 12;
    public final static int FRAGMENT_SCREEN = 13;
    public final static int FRAGMENT_SCREEN_ITEM = 14;
    public final static int FRAGMENT_EDIT_ADDRESS = 15;
    public final static int FRAGMENT_CAR = 16;
    public final static int FRAGMENT_REPLY = 17;
    public final static int FRAGMENT_MESSAGE = 18;
    public final static int FRAGMENT_MYINFO = 19;
    public final static int FRAGMENT_ORDER_LIST = 20;
    public final static int FRAGMENT_FEEDBACK = 21;
    public final static int FRAGMENT_STORECOUPONS_LIST = 22;
    public final static int FRAGMENT_COUPONS_TAKE = 23;
    public final static int FRAGMENT_V_ORDER_DETAIL = 24;
    public final static int FRAGMENT_V_ORDER_CANCEL = 25;
    public final static int FRAGMENT_V_ORDER_EVE = 26;
    public final static int FRAGMENT_V_ORDER_CANCEL_DETAIL = 27;
    /**
     * The codes jump from 28 to 30; 29 has no constant, so an Intent carrying 29 reaches the
     * default branch.
     */
    public final static int FRAGMENT_DELVIER = 28;
    public final static int FRAGMENT_EN_ORDER_DETAIL = 30;
    public final static int FRAGMENT_EDIT_DLYP_ADDRESS = 31;
    /**
     * Code 32 opens WebFragment from the utility library rather than a fragment from this app's
     * own packages.
     */
    public final static int FRAGMENT_WEBVIEW = 32;
    public final static int FRAGMENT_SEARCH = 33;
    public final static int FRAGMENT_EDIT_ORDER = 34;
    public final static int FRAGMENT_EDIT_PAY = 35;
    public final static int FRAGMENT_EDIT_VR_ORDER = 36;
    public final static int FRAGMENT_MESSAGE_DETAIL = 37;
    public final static int FRAGMENT_RESETPWD = 38;
    public final static int FRAGMENT_REFUND = 39;
    public final static int FRAGMENT_REFUND_DETAIL = 40;
    public final static int FRAGMENT_RESRTPWD2 = 41;
    public final static int FRAGMENT_RESRTPWD3 = 42;
    /**
     * The highest code is 43. Adding a screen needs both a new unique constant and a matching
     * case; a code without a case installs nothing.
     */
    public final static int FRAGMENT_PICTER_DETAIL = 43;



    /**
     * Runs when the activity builds its view and only switches the top bar to back-only mode; no
     * title is set here.
     */
    @Override
    protected void onCreateView(TopBarLayout topBar) {
        showTopBarOnlyBack();
    }

    /**
     * Maps a screen code to a new fragment object and hands it to replaceFragment. A fresh
     * instance is constructed on every call, so no fragment object is reused between two launches
     * with the same code. For example, MainActivity's search button sends FRAGMENT_SEARCH (33),
     * which matches the case that creates SearchFragment.
     */
    @Override
    protected void installSimpleFragment(int fragmentIndex) {
        // Case order does not matter: 25 is listed before 24, and each label jumps straight to its
        // own replaceFragment call.
        switch (fragmentIndex) {
            case FRAGMENT_LOGIN:
                replaceFragment(new LoginFragment());
                break;
            case FRAGMENT_Register:
                replaceFragment(new RegisterFragment());
                break;
            case FRAGMENT_CATEGROP:
                replaceFragment(new CategoryFragment());
                break;
            case FRAGMENT_RESET_PWD:
                replaceFragment(new EditPasswordFragment());
                break;
            case FRAGMENT_GOOD_DETAILS:
                replaceFragment(new GoodDetailFragment());
                break;
            case FRAGMENT_MYORDER:
                replaceFragment(new MyOrderFragment());
                break;
            case FRAGMENT_TAKE:
                replaceFragment(new UnTakeFragment());
                break;
            case FRAGMENT_COLLECT_GOOD:
                replaceFragment(new CollectGoodFragment());
                break;
            case FRAGMENT_COLLECT_SHOP:
                replaceFragment(new CollectStoreFragment());
                break;
            case FRAGMENT_ADDRESS_LIST:
                replaceFragment(new AddressItemFragment());
                break;
            case FRAGMENT_SETTING:
                replaceFragment(new SettingFragment());
                break;
            case FRAGMENT_COUPONS:
                // Code 11 constructs CouponsItem, while code 23 below constructs CouponsFragment;
                // the two coupon codes open different classes.
                replaceFragment(new CouponsItem());
                break;
            case FRAGMENT_STORE:
                replaceFragment(new StoreFragment());
                break;
            case FRAGMENT_SCREEN:
                replaceFragment(new ScreenFragment());
                break;
            case FRAGMENT_SCREEN_ITEM:
                replaceFragment(new ScreenItemFragment());
                break;
            case FRAGMENT_EDIT_ADDRESS:
                replaceFragment(new EditAddressFragment());
                break;
            case FRAGMENT_CAR:
                replaceFragment(new ShoppingCarFragment());
                break;
            case FRAGMENT_REPLY:
                replaceFragment(new ReplyFragment());
                break;
            case FRAGMENT_MESSAGE:
                replaceFragment(new MessageFragment());
                break;
            case FRAGMENT_MYINFO:
                replaceFragment(new MyinfoFragment());
                break;
            case FRAGMENT_ORDER_LIST:
                // FRAGMENT_ORDER_LIST (20) opens ChoicenessListFragment; MyOrderFragment belongs
                // to code 5.
                replaceFragment(new ChoicenessListFragment());
                break;
            case FRAGMENT_FEEDBACK:
                replaceFragment(new FeedbackFragment());
                break;
            case FRAGMENT_STORECOUPONS_LIST:
                replaceFragment(new StoreCouponsListFragment());
                break;
            case FRAGMENT_COUPONS_TAKE:
                replaceFragment(new CouponsFragment());
                break;
            case FRAGMENT_V_ORDER_CANCEL:
                replaceFragment(new VrOrderCancelFragment());
                break;
            case FRAGMENT_V_ORDER_DETAIL:
                replaceFragment(new VrOrderDetailFragment());
                break;
            case FRAGMENT_V_ORDER_EVE:
                replaceFragment(new VrEvaluateFragment());
                break;
            case FRAGMENT_V_ORDER_CANCEL_DETAIL:
                replaceFragment(new VrOrderCancelDetailFragment());
                break;
            case FRAGMENT_DELVIER:
                replaceFragment(new DelvierFragment());
                break;
            case FRAGMENT_EN_ORDER_DETAIL:
                replaceFragment(new EnOrderDetailFragment());
                break;
            case FRAGMENT_EDIT_DLYP_ADDRESS:
                replaceFragment(new EditDlypAddressFragment());
                break;
            case FRAGMENT_WEBVIEW:
                replaceFragment(new WebFragment());
                break;
            case FRAGMENT_SEARCH:
                replaceFragment(new SearchFragment());
                break;
            case FRAGMENT_EDIT_ORDER:
                replaceFragment(new EditOrderFragment());
                break;
            case FRAGMENT_EDIT_PAY:
                replaceFragment(new PayFragment());
                break;
            case FRAGMENT_EDIT_VR_ORDER:
                replaceFragment(new EditVrOrderFragment());
                break;
            case FRAGMENT_MESSAGE_DETAIL:
                replaceFragment(new MessageDetailFragment());
                break;
            case FRAGMENT_RESETPWD:
                replaceFragment(new ResetPwdFragment());
                break;
            case FRAGMENT_REFUND:
                replaceFragment(new RefundFragment());
                break;
            case FRAGMENT_REFUND_DETAIL:
                replaceFragment(new RefundDetailFragment());
                break;
            case FRAGMENT_RESRTPWD2:
                replaceFragment(new ResetPwdFragment2());
                break;
            case FRAGMENT_RESRTPWD3:
                replaceFragment(new ResetPwdFragment3());
                break;
            case FRAGMENT_PICTER_DETAIL:
                replaceFragment(new PictureDetailsFragment());
                break;
            // Any unmatched code, such as 29 or a negative value, leaves replaceFragment uncalled,
            // so no content fragment is installed.
            default:
                break;
        }
    }

}
