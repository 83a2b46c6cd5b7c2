/*
 * Opens the ShareSDK one-key share panel for one piece of content. It initialises the SDK and
 * fills an OnekeyShare with the title, text, image URL and link. It then hides eight platforms
 * from the panel and shows it, so only the remaining platforms are offered.
 */
package tool;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.favorite.WechatFavorite;

public class ShareTool {
    public static void showShare(Context context, String title, String image, String shareText, String url) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        // The same url serves as both the title link and the content link.
        oks.setTitleUrl(url);
        oks.setText(shareText);
        oks.setImageUrl(image);
        oks.setUrl(url);
        oks.addHiddenPlatform(TencentWeibo.NAME);//去除腾讯微博
        oks.addHiddenPlatform(Email.NAME);//去除邮箱
        oks.addHiddenPlatform(Facebook.NAME);//去除facebook
        oks.addHiddenPlatform(QZone.NAME);//去除腾讯QQ空间
        oks.addHiddenPlatform(ShortMessage.NAME);//去除短信
        oks.addHiddenPlatform(Twitter.NAME);//去除推特
        oks.addHiddenPlatform(WechatFavorite.NAME);//去除微信收藏
        oks.addHiddenPlatform(SinaWeibo.NAME);//去除新浪微博
        oks.show(context);
    }
}
