package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's server, the paths of registration and password reset: the country list,
 * image captchas (a PNG this server serves), SMS codes and mails, registration by email and by
 * phone, a tourist's upgrade to a phone or email account, and the resets by email and by phone.
 * SMS codes, captcha codes and mail links are printed to the console and kept in {@link #sms},
 * {@link #captchas} and {@link #mails}; a mail's link points at this server and confirms the mail
 * when opened. Tickets and codes are checked: a wrong or used one is refused with a message.
 */
public final class RegApi {
    public static final String COUNTRY = "/gapi/client/country";
    public static final String CAPTCHA = "/gapi/client/img/captcha";
    public static final String CAPTCHA_IMAGE = "/captcha.png";
    public static final String SMS_SEND = "/gapi/client/gk/sms.send";
    public static final String MAIL_SEND = "/gapi/client/gk/mail.send";
    public static final String MAIL_CONFIRM = "/mail/confirm";
    public static final String MAIL_CHECK = "/gapi/client/mail.check";
    public static final String REG_TEL = "/gapi/client/reg.tel";
    public static final String PROMOTE = "/gapi/client/promote.account";
    public static final String RESET_EMAIL = "/gapi/client/reset.email";
    public static final String RESET_TEL = "/gapi/client/reset.tel";

    public static final int BAD_INPUT = 40010;
    public static final int TAKEN = 40011;
    public static final int WRONG_CODE = 40012;
    public static final int BAD_TICKET = 40013;
    public static final int NOT_CONFIRMED = 40014;

    /** The code of the last SMS sent to each phone number. */
    public static final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The link of the last mail sent to each address. */
    public static final Map<String, String> mails = new ConcurrentHashMap<>();
    /** The code shown by each image captcha, by its img_token. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();

    /** What an SMS or a mail was sent for: sms_type or email_type 0 register, 1 reset, 2 upgrade. */
    private static final class Ticket {
        final String type;
        final String name;
        String code;
        String password;
        String accessKey;
        boolean confirmed;
        boolean used;

        Ticket(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private static final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    /** Mail tickets by the code in their link. */
    private static final Map<String, Ticket> links = new ConcurrentHashMap<>();
    /** The address each used captcha was solved for; it may be sent again only for that one. */
    private static final Map<String, String> captchaUsedFor = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private RegApi() {
    }

    public static void register() {
        sms.clear();
        mails.clear();
        captchas.clear();
        tickets.clear();
        links.clear();
        captchaUsedFor.clear();
        StandinServer.route(COUNTRY, RegApi::countries);
        StandinServer.route(CAPTCHA, RegApi::captcha);
        StandinServer.route(CAPTCHA_IMAGE, RegApi::captchaImage);
        StandinServer.route(SMS_SEND, RegApi::smsSend);
        StandinServer.route(MAIL_SEND, RegApi::mailSend);
        StandinServer.route(MAIL_CONFIRM, RegApi::mailConfirm);
        StandinServer.route(MAIL_CHECK, RegApi::mailCheck);
        StandinServer.route(REG_TEL, RegApi::regTel);
        StandinServer.route(PROMOTE, RegApi::promote);
        StandinServer.route(RESET_EMAIL, RegApi::resetEmail);
        StandinServer.route(RESET_TEL, RegApi::resetTel);
    }

    private static Object countries(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] rows = {{"1", "United States"}, {"44", "United Kingdom"}, {"81", "Japan"}, {"82", "Korea"}, {"86", "China"}};
        for (String[] row : rows) {
            list.add(map("country_id", row[0], "cname", row[1]));
        }
        return list;
    }

    /** A new captcha: its token and the address of its image. */
    private static Object captcha(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        String token = newId();
        String code = digits(4);
        captchas.put(token, code);
        System.out.println("[standin] captcha " + token + ": " + code);
        return map("img_token", token, "img_url", StandinServer.HOST + CAPTCHA_IMAGE + "?img_token=" + token);
    }

    /** The captcha's digits drawn as blocks (3 x 5 cells each) in a PNG. */
    private static Object captchaImage(StandinServer.Call call) throws StandinServer.Refused {
        String code = captchas.get(String.valueOf(call.get("img_token")));
        if (code == null) {
            throw new StandinServer.Refused(BAD_TICKET, "captcha unknown");
        }
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int cell = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            String glyph = font[code.charAt(i) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) == '1') {
                    g.fillRect((1 + i * 4 + bit % 3) * cell, (1 + bit / 3) * cell, cell, cell);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StandinServer.Raw("image/png", png.toByteArray());
    }

    /** An SMS code to a phone: to register it (0), to reset its password (1, with a captcha), to upgrade a tourist to it (2). */
    private static Object smsSend(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        String tel = String.valueOf(call.get("tel"));
        String type = String.valueOf(call.get("sms_type"));
        if (!tel.matches("\\d{5,15}")) {
            throw new StandinServer.Refused(BAD_INPUT, "phone number invalid");
        }
        Ticket ticket = new Ticket(type, tel);
        if ("1".equals(type)) {
            checkCaptcha(call, tel);
            existing(tel, "phone number does not exist");
        } else if ("0".equals(type) || "2".equals(type)) {
            ticket.accessKey = "2".equals(type) ? tourist(call.get("access_key")).accessKey : null;
            notTaken(tel, "phone number already registered");
        } else {
            throw new StandinServer.Refused(BAD_INPUT, "sms_type unknown");
        }
        ticket.code = digits(6);
        String id = newId();
        tickets.put(id, ticket);
        sms.put(tel, ticket.code);
        System.out.println("[standin] SMS to +" + call.get("country_id") + " " + tel + ": your code is " + ticket.code);
        return map("sms_ticket", id);
    }

    /**
     * A mail with a link that confirms it: to register the address with the encrypted password (0),
     * to reset its password (1, with a captcha), to upgrade a tourist to it (2, with a password).
     */
    private static Object mailSend(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        String email = String.valueOf(call.get("email"));
        String type = String.valueOf(call.get("email_type"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StandinServer.Refused(BAD_INPUT, "email address invalid");
        }
        Ticket ticket = new Ticket(type, email);
        if ("1".equals(type)) {
            checkCaptcha(call, email);
            existing(email, "email does not exist");
        } else if ("0".equals(type) || "2".equals(type)) {
            ticket.accessKey = "2".equals(type) ? tourist(call.get("access_key")).accessKey : null;
            notTaken(email, "email already registered");
            ticket.password = BaseApi.password(call.get("pwd"));
        } else {
            throw new StandinServer.Refused(BAD_INPUT, "email_type unknown");
        }
        String id = newId();
        String code = newId();
        tickets.put(id, ticket);
        links.put(code, ticket);
        String link = StandinServer.HOST + MAIL_CONFIRM + "?code=" + code;
        mails.put(email, link);
        System.out.println("[standin] mail to " + email + ": open " + link + " to confirm");
        return map("email_ticket", id);
    }

    /** The mail's link: confirms the mail it was sent in. */
    private static Object mailConfirm(StandinServer.Call call) {
        Ticket ticket = links.remove(String.valueOf(call.get("code")));
        if (ticket != null) {
            ticket.confirmed = true;
        }
        String text = ticket == null ? "This link is not valid." : "Your email is confirmed. Go back to the game.";
        return new StandinServer.Raw("text/html; charset=utf-8", "<html><body><p>" + text + "</p></body></html>");
    }

    /**
     * After the mail's link was opened: a registration gives the new account, an upgrade the
     * upgraded tourist, a reset lets reset.email use the ticket.
     */
    private static Object mailCheck(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        Ticket ticket = ticket(call.get("email_ticket"), call.get("email_type"), "mail ticket");
        if (!ticket.name.equals(call.get("email"))) {
            throw new StandinServer.Refused(BAD_TICKET, "mail ticket invalid or used");
        }
        if (!ticket.confirmed) {
            throw new StandinServer.Refused(NOT_CONFIRMED, "open the link in the mail first");
        }
        if ("1".equals(ticket.type)) {
            return new LinkedHashMap<>();
        }
        ticket.used = true;
        return BaseApi.user(create(ticket, ticket.password, 0));
    }

    private static Object regTel(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        Ticket ticket = smsTicket(call, "0");
        String password = BaseApi.password(call.get("pwd"));
        ticket.used = true;
        return BaseApi.user(create(ticket, password, 6));
    }

    /** A tourist upgraded to the phone its SMS went to. */
    private static Object promote(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        Ticket ticket = smsTicket(call, "2");
        if (!ticket.accessKey.equals(call.get("access_key"))) {
            throw new StandinServer.Refused(BAD_TICKET, "sms ticket invalid or used");
        }
        String password = BaseApi.password(call.get("pwd"));
        ticket.used = true;
        return BaseApi.user(create(ticket, password, 6));
    }

    /** A new password after mail.check; re_pwd is the same password typed again. */
    private static Object resetEmail(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        Ticket ticket = ticket(call.get("email_ticket"), "1", "mail ticket");
        if (!ticket.confirmed) {
            throw new StandinServer.Refused(NOT_CONFIRMED, "open the link in the mail first");
        }
        return reset(ticket, call);
    }

    private static Object resetTel(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        return reset(smsTicket(call, "1"), call);
    }

    // ---- helpers ----

    private static Object reset(Ticket ticket, StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.Account account = existing(ticket.name, "account does not exist");
        account.password = BaseApi.password(call.get("pwd"));
        ticket.used = true;
        return new LinkedHashMap<>();
    }

    /** A new account for a registration; for an upgrade, the tourist under its new name. */
    private static BaseApi.Account create(Ticket ticket, String password, int loginType) throws StandinServer.Refused {
        notTaken(ticket.name, "account already registered");
        if (ticket.accessKey == null) {
            return BaseApi.addAccount(ticket.name, password);
        }
        BaseApi.Account tourist = tourist(ticket.accessKey);
        tourist.name = ticket.name;
        tourist.password = password;
        tourist.loginType = loginType;
        return tourist;
    }

    /** The unused ticket of this id and type. */
    private static Ticket ticket(String id, String type, String what) throws StandinServer.Refused {
        Ticket ticket = id == null ? null : tickets.get(id);
        if (ticket == null || ticket.used || !ticket.type.equals(type)) {
            throw new StandinServer.Refused(BAD_TICKET, what + " invalid or used");
        }
        return ticket;
    }

    /** The unused SMS ticket of the request, whose code it must carry. */
    private static Ticket smsTicket(StandinServer.Call call, String type) throws StandinServer.Refused {
        Ticket ticket = ticket(call.get("sms_ticket"), type, "sms ticket");
        if (call.get("tel") != null && !ticket.name.equals(call.get("tel"))) {
            throw new StandinServer.Refused(BAD_TICKET, "sms ticket invalid or used");
        }
        if (!ticket.code.equals(call.get("sms_code"))) {
            throw new StandinServer.Refused(WRONG_CODE, "wrong SMS code");
        }
        return ticket;
    }

    /** The captcha must be the one shown, and used for no other address. */
    private static void checkCaptcha(StandinServer.Call call, String address) throws StandinServer.Refused {
        String token = String.valueOf(call.get("img_token"));
        String code = captchas.get(token);
        if (code == null || !code.equals(call.get("captcha"))) {
            throw new StandinServer.Refused(WRONG_CODE, "wrong captcha");
        }
        if (!captchaUsedFor.computeIfAbsent(token, k -> address).equals(address)) {
            throw new StandinServer.Refused(WRONG_CODE, "captcha already used");
        }
    }

    private static BaseApi.Account tourist(String accessKey) throws StandinServer.Refused {
        BaseApi.Account account = BaseApi.byKey(accessKey);
        if (account.loginType != 3) {
            throw new StandinServer.Refused(BAD_INPUT, "only a guest account can be upgraded");
        }
        return account;
    }

    private static BaseApi.Account existing(String name, String message) throws StandinServer.Refused {
        BaseApi.Account account = BaseApi.byName(name);
        if (account == null || account.loginType == 3) {
            throw new StandinServer.Refused(BaseApi.NO_SUCH_ACCOUNT, message);
        }
        return account;
    }

    private static void notTaken(String name, String message) throws StandinServer.Refused {
        if (BaseApi.byName(name) != null) {
            throw new StandinServer.Refused(TAKEN, message);
        }
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
