// Stand-in for ShareSDK's Email platform, which no registry serves: only its name.
package cn.sharesdk.system.email;

public class Email {
    public static final String NAME = "Email";
}
