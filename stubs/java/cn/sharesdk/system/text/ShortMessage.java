// Stand-in for ShareSDK's ShortMessage platform, which no registry serves: only its name.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
