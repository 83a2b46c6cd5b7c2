// Stand-in for ShareSDK's Facebook platform, which no registry serves: only its name.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
