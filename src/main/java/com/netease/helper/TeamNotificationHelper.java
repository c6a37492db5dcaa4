/*
 * Builds the Chinese line a chat shows for a team notification message: who dismissed the team,
 * who left it, or who was removed by whom. Other notification types and messages whose attachment
 * is not a notification give an empty string. Each account is turned into a display name by name,
 * which uses the contact name when one is found.
 */
package com.netease.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

/**
 * Text of a team notification message shown in the chat: who dismissed the team, left it, or was
 * removed. The user's own account reads "你".
 */
public class TeamNotificationHelper {

    /**
     * account is compared with sender and targets; a match shows as "你" instead of a contact name.
     */
    public static String getTeamNotificationText(IMMessage message, String account) {
        if (!(message.getAttachment() instanceof NotificationAttachment)) {
            return "";
        }
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        String from = name(message.getFromAccount(), account);
        switch (attachment.getType()) {
            case DismissTeam:
                return from + "解散了群";
            case LeaveTeam:
                return from + "退出了群";
            case KickMember:
                StringBuilder targets = new StringBuilder();
                // Targets are joined with "、" before "被": targets [a, me] kicked by b, with me
                // equal to account, read "A、你被B移出了群" when a and b have contact names A and B.
                for (String target : ((MemberChangeAttachment) attachment).getTargets()) {
                    if (targets.length() > 0) {
                        targets.append("、");
                    }
                    targets.append(name(target, account));
                }
                return targets + "被" + from + "移出了群";
            default:
                return "";
        }
    }

    private static String name(String who, String account) {
        if (who != null && who.equals(account)) {
            return "你";
        }
        String name = IMManager.getContactName(who, SessionTypeEnum.P2P);
        // With no contact name found the raw account id is shown.
        return name != null ? name : who;
    }
}
