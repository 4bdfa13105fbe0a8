// A stand-in for the app's backend, which can't be had: the in-memory members, their records
// (views, unlocks, shortlists, chats, photos, orders) and the member actions computed from them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static java.util.Map.entry;
import static stubserver.Replies.data;
import static stubserver.Replies.result;

/**
 * Every member action of PROTOCOL.md. Parameters arrive trimmed; a missing one reads as "".
 * All access is synchronized on the store.
 */
final class Store {

    /**
     * Twelve-hour clock with an AM/PM marker; the English locale keeps the marker in English
     * whatever the JVM's default locale is.
     */
    private static final DateTimeFormatter MESSAGE_DATE =
            DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);

    /** Profile fields returned as stored (member_weight and the name/label keys are computed). */
    private static final List<String> PROFILE_FIELDS = List.of(
            "member_about", "member_name", "member_gender", "member_dob", "member_height",
            "member_marital_status", "member_children", "member_children_livingwith", "member_mother_tongue",
            "member_physical_status", "member_body_type", "member_complexion", "member_profile_for",
            "member_eating_habits", "member_drinking_habits", "member_smoking_habits", "member_religion",
            "member_caste", "member_subcaste", "member_gothram", "member_star", "member_raasi", "member_zodiac",
            "member_dosham", "member_dosham_details", "member_education", "member_college_institution",
            "member_education_details", "member_occupation", "member_occupation_details", "member_employed_in",
            "member_annual_income", "member_country", "member_state", "member_city", "member_citizenship",
            "member_residential_status", "member_family_values", "member_family_type", "member_family_status",
            "member_fathers_occupation", "member_mothers_occupation", "member_brothers",
            "member_brothers_married", "member_sisters", "member_sisters_married", "member_ancestral_origin",
            "member_ancestral_origin_details", "member_about_family");

    /** Preference fields returned as stored. */
    private static final List<String> PREFERENCE_FIELDS = List.of(
            "member_pref_age_from", "member_pref_age_to", "member_pref_height_from", "member_pref_height_to",
            "member_pref_marital_status", "member_pref_mother_tongue", "member_pref_physical_status",
            "member_pref_eating_habits", "member_pref_smoking_habits", "member_pref_drinking_habits",
            "member_pref_religion", "member_pref_star", "member_pref_gothram", "member_pref_manglik",
            "member_pref_education", "member_pref_occupation", "member_pref_annual_income_from",
            "member_pref_annual_income_to", "member_pref_residential_status", "member_pref_looking_for");

    /** Preferences stored as comma lists of ids ("" = Any) and returned as JSON-array strings of {id,name}. */
    private static final Map<String, Lookups.Table> PREFERENCE_LISTS = Map.of(
            "member_pref_caste", Lookups.Table.CASTES,
            "member_pref_country", Lookups.Table.COUNTRIES,
            "member_pref_state", Lookups.Table.STATES,
            "member_pref_city", Lookups.Table.CITIES,
            "member_pref_citizenship", Lookups.Table.COUNTRIES);

    /** Fields the app parses as numbers; a request with a non-numeric one is refused. */
    private static final Set<String> NUMERIC = Set.of("member_dob", "member_pref_age_from",
            "member_pref_age_to", "member_pref_height_from", "member_pref_height_to");

    /** What member_registration_with_country_code stores as sent (the country code is normalised). */
    private static final List<String> REGISTRATION_FIELDS = List.of(
            "member_profile_for", "member_name", "member_gender", "member_dob", "member_religion",
            "member_mother_tongue", "member_mobile", "member_email", "member_password",
            "member_marital_status", "member_children", "member_children_livingwith", "member_caste",
            "member_subcaste", "member_dosham", "member_dosham_details", "member_allow_intercaste",
            "member_country", "member_state", "member_city", "member_citizenship", "member_residential_status",
            "member_height", "member_physical_status", "member_education", "member_education_details",
            "member_occupation", "member_employed_in", "member_annual_income", "member_family_status",
            "member_family_type", "member_family_values", "member_ancestral_origin", "member_about");

    /** Registration defaults that are not "" (every other unsent field is ""). */
    private static final Map<String, String> PREFERENCE_DEFAULTS = Map.ofEntries(
            entry("member_pref_age_from", "18"), entry("member_pref_age_to", "40"),
            entry("member_pref_height_from", "-1"), entry("member_pref_height_to", "-1"),
            entry("member_pref_marital_status", "Any"), entry("member_pref_mother_tongue", "Any"),
            entry("member_pref_physical_status", "Any"), entry("member_pref_eating_habits", "Any"),
            entry("member_pref_smoking_habits", "Any"), entry("member_pref_drinking_habits", "Any"),
            entry("member_pref_star", "Any"), entry("member_pref_gothram", "Any"),
            entry("member_pref_manglik", "Any"), entry("member_pref_education", "Any"),
            entry("member_pref_occupation", "Any"), entry("member_pref_annual_income_from", "Any"),
            entry("member_pref_annual_income_to", "Above"), entry("member_pref_residential_status", "Any"));

    /** The fields each profile or preference save stores (all saves also carry member_id). */
    private static final Map<String, List<String>> SECTIONS = Map.ofEntries(
            entry("update_member_about", List.of("member_about")),
            entry("update_member_basic_details", List.of("member_profile_for", "member_name", "member_dob",
                    "member_height", "member_weight", "member_marital_status", "member_children",
                    "member_children_livingwith", "member_body_type", "member_complexion",
                    "member_physical_status", "member_mother_tongue", "member_eating_habits",
                    "member_drinking_habits", "member_smoking_habits")),
            entry("update_member_religious_information", List.of("member_religion", "member_caste",
                    "member_subcaste", "member_gothram", "member_star", "member_raasi", "member_zodiac",
                    "member_dosham", "member_dosham_details")),
            entry("update_member_professional_information", List.of("member_education",
                    "member_college_institution", "member_education_details", "member_occupation",
                    "member_occupation_details", "member_employed_in", "member_annual_income")),
            entry("update_member_location", List.of("member_country", "member_state", "member_city",
                    "member_citizenship", "member_residential_status")),
            entry("update_member_family_details", List.of("member_family_values", "member_family_type",
                    "member_family_status", "member_fathers_occupation", "member_mothers_occupation",
                    "member_brothers", "member_brothers_married", "member_sisters", "member_sisters_married",
                    "member_ancestral_origin", "member_ancestral_origin_details")),
            entry("update_member_about_family", List.of("member_about_family")),
            entry("update_member_basic_preference", List.of("member_pref_age_from", "member_pref_age_to",
                    "member_pref_height_from", "member_pref_height_to", "member_pref_marital_status",
                    "member_pref_physical_status", "member_pref_eating_habits", "member_pref_drinking_habits",
                    "member_pref_smoking_habits")),
            entry("update_member_religious_preference", List.of("member_pref_mother_tongue",
                    "member_pref_star", "member_pref_manglik")),
            entry("update_member_professional_preference", List.of("member_pref_education",
                    "member_pref_occupation", "member_pref_annual_income_from", "member_pref_annual_income_to")),
            entry("update_member_location_preference", List.of("member_pref_country", "member_pref_state",
                    "member_pref_city", "member_pref_citizenship", "member_pref_residential_status")),
            entry("update_member_looking_for", List.of("member_pref_looking_for")));

    /**
     * One member's record. Every profile, preference, contact and password field lives in the
     * string map and is read through get. The photos are paths relative to the media dir, in
     * upload order. Only unlock spends the credit points, and only credit adds to them.
     */
    private static final class Member {
        final String id;
        final Map<String, String> fields = new HashMap<>();
        final List<String> photos = new ArrayList<>();
        /**
         * Starts at 0, so a new member can unlock no one until a paid order is credited.
         */
        int creditPoints;

        Member(String id) {
            this.id = id;
        }

        /**
         * An absent field reads as "", so every comparison against a stored mobile, e-mail or
         * password sees a string, never null.
         */
        String get(String key) {
            return fields.getOrDefault(key, "");
        }

        /**
         * The first uploaded photo is the one member cards and chat summaries show; "" when there
         * is none.
         */
        String firstPhoto() {
            return photos.isEmpty() ? "" : photos.get(0);
        }
    }

    /** A directed record between two member ids: viewer/viewed, unlocker/unlocked, shortlister/shortlisted. */
    private record Pair(String from, String to) {
    }

    /**
     * id comes from nextChatId; date is the send time already formatted with MESSAGE_DATE, stored
     * as text.
     */
    private record Chat(String id, String from, String to, String message, String date) {
    }

    /**
     * Ties an order to the member and package points of its first addTransaction.
     */
    private static final class Order {
        final String memberId;
        final int creditPoints;
        /**
         * Set by credit so the points are added at most once, whether the payment is seen in
         * addTransaction or in orderPaid.
         */
        boolean credited;

        Order(String memberId, int creditPoints) {
            this.memberId = memberId;
            this.creditPoints = creditPoints;
        }
    }

    private final Lookups lookups;
    private final PaymentStandIn payments;
    private final MailOutbox mails;
    private final Path mediaDir;
    /**
     * Keyed by the decimal ids from nextMemberId. Insertion order means every scan for a mobile,
     * e-mail or login match visits members in registration order, and the first match wins.
     */
    private final Map<String, Member> members = new LinkedHashMap<>();
    /** Views and unlocks in the order they last happened; lists show the newest first. */
    private final Set<Pair> views = new LinkedHashSet<>();
    /**
     * A pair is added once and never removed here, so the first unlock fixes its place in the
     * list. chatOpen and member_call_status also read this set.
     */
    private final Set<Pair> unlocks = new LinkedHashSet<>();
    /**
     * Unordered, because only membership is ever asked of it; no listing reads it.
     */
    private final Set<Pair> shortlists = new HashSet<>();
    private final List<Chat> chats = new ArrayList<>();
    /**
     * Keyed by ORDER_ID; the first add of an id fixes its member and points.
     */
    private final Map<String, Order> orders = new HashMap<>();
    /**
     * Ids start at 1 and are never reused, as nothing in this class removes a member.
     */
    private int nextMemberId = 1;
    private int nextChatId = 1;

    Store(Lookups lookups, PaymentStandIn payments, MailOutbox mails, Path mediaDir) {
        this.lookups = lookups;
        this.payments = payments;
        this.mails = mails;
        this.mediaDir = mediaDir;
    }

    /**
     * Lets the caller route any action that is a key of SECTIONS to updateSection, which expects
     * such an action.
     */
    static boolean isSectionUpdate(String action) {
        return SECTIONS.containsKey(action);
    }

    // ---- account ----

    /** Refused when the name or mobile is missing, the DOB isn't epoch ms, or the mobile or e-mail is taken. */
    synchronized JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = arg(p, "member_mobile");
        String email = arg(p, "member_email");
        // isLong also refuses "", so a missing DOB fails here: "631152000000" passes, "1990-01-01"
        // does not.
        if (arg(p, "member_name").isEmpty() || mobile.isEmpty() || !isLong(arg(p, "member_dob"))) {
            return result(false);
        }
        // The mobile check here ignores the country code. The e-mail check ignores case, and an
        // empty e-mail never clashes, so many members may register without one.
        for (Member other : members.values()) {
            if (other.get("member_mobile").equals(mobile)
                    || (!email.isEmpty() && other.get("member_email").equalsIgnoreCase(email))) {
                return result(false);
            }
        }
        // The id is taken only after every check passed, so refused registrations use up no id.
        Member m = new Member(String.valueOf(nextMemberId++));
        // Defaults go in first, then every registration field; an unsent field is stored as ""
        // rather than left absent.
        m.fields.putAll(PREFERENCE_DEFAULTS);
        for (String key : REGISTRATION_FIELDS) {
            m.fields.put(key, arg(p, key));
        }
        // Stored without a leading "+", so "+91" and "91" are the same code in later lookups.
        m.fields.put("member_country_code", countryCode(p));
        // The religion preference copies the member's religion. The caste preference is the
        // member's own caste, or "" (Any) when intercaste is allowed ("Yes" in any letter case).
        m.fields.put("member_pref_religion", m.get("member_religion"));
        m.fields.put("member_pref_caste",
                m.get("member_allow_intercaste").equalsIgnoreCase("Yes") ? "" : m.get("member_caste"));
        members.put(m.id, m);
        return result(true).put("member_id", m.id);
    }

    /** member_email is the e-mail or the mobile number. */
    synchronized JSONObject login(Map<String, String> p) throws JSONException {
        String user = arg(p, "member_email");
        String password = arg(p, "member_password");
        for (Member m : members.values()) {
            // A user matches a stored e-mail ignoring case, or a stored mobile exactly; the
            // country code plays no part.
            boolean userMatches = user.equalsIgnoreCase(m.get("member_email")) || user.equals(m.get("member_mobile"));
            // An empty user or password never matches, so a member stored with an empty password
            // cannot log in. The first matching member in registration order wins.
            if (!user.isEmpty() && !password.isEmpty() && userMatches && password.equals(m.get("member_password"))) {
                return loginReply(m);
            }
        }
        return result(false);
    }

    synchronized JSONObject loginWithCountryCode(Map<String, String> p) throws JSONException {
        // No password is asked: the country code and mobile alone select the member.
        Member m = memberWithMobile(countryCode(p), arg(p, "member_mobile"));
        return m == null ? result(false) : loginReply(m);
    }

    /** Mails the password of the member with that mobile to the member's e-mail. */
    synchronized JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        String mobile = arg(p, "member_mobile");
        for (Member m : members.values()) {
            // The first member with that mobile, under any country code, is mailed. With no stored
            // e-mail the mail is addressed to "", but it is still kept in the outbox.
            if (!mobile.isEmpty() && m.get("member_mobile").equals(mobile)) {
                mails.send(m.get("member_email"), "Your password is " + m.get("member_password"));
                return result(true);
            }
        }
        return result(false);
    }

    /** The typed member_mobile must be the member's own. */
    synchronized JSONObject updatePassword(Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        String password = arg(p, "new_password");
        // The typed mobile must equal the stored one exactly, with no country code involved; an
        // empty new password is refused.
        if (m == null || password.isEmpty() || !arg(p, "member_mobile").equals(m.get("member_mobile"))) {
            return result(false);
        }
        m.fields.put("member_password", password);
        return result(true);
    }

    /** "true" when the number is usable: no other member has that country code and mobile. */
    synchronized JSONObject verifyMobile(Map<String, String> p) throws JSONException {
        String mobile = arg(p, "member_mobile");
        Member owner = memberWithMobile(countryCode(p), mobile);
        // Usable means nobody owns the number or its owner is the caller's member_id, so checking
        // one's own current number gives "true". An empty mobile always gives "false".
        return result(!mobile.isEmpty() && (owner == null || owner.id.equals(arg(p, "member_id"))));
    }

    /** Refused when another member has that code and mobile, or that e-mail. */
    synchronized JSONObject updateContact(Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        String code = countryCode(p);
        String mobile = arg(p, "member_mobile");
        String email = arg(p, "member_email");
        if (m == null || mobile.isEmpty()) {
            return result(false);
        }
        for (Member other : members.values()) {
            // A mobile clash needs both the normalised code and the number to match.
            boolean sameMobile = other.get("member_country_code").equals(code) && other.get("member_mobile").equals(mobile);
            boolean sameEmail = !email.isEmpty() && other.get("member_email").equalsIgnoreCase(email);
            // other != m lets the member keep its own number and e-mail.
            if (other != m && (sameMobile || sameEmail)) {
                return result(false);
            }
        }
        // All three are overwritten, so an omitted member_email clears the stored e-mail to "".
        m.fields.put("member_country_code", code);
        m.fields.put("member_mobile", mobile);
        m.fields.put("member_email", email);
        return result(true).put("member_mobile", mobile).put("member_email", email);
    }

    // ---- profiles ----

    synchronized JSONObject myProfile(Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        // Profile and preference keys in one object. Unlike profileDetails it adds no contact or
        // status keys and records no view.
        return m == null ? result(false) : data(preferences(m, profile(m)));
    }

    /** Viewing (member_id = viewed, my_id = me) is recorded for get_member_viewed_my_profiles. */
    synchronized JSONObject profileDetails(Map<String, String> p) throws JSONException {
        Member viewed = member(p, "member_id");
        Member me = member(p, "my_id");
        if (viewed == null) {
            return result(false);
        }
        // An unknown or missing my_id still gets the profile. With myId "" no pair can match, so
        // the three statuses are all "false".
        String myId = me == null ? "" : me.id;
        if (me != null && me != viewed) {
            Pair view = new Pair(me.id, viewed.id);
            // Remove then add moves a repeated view to the end of the insertion-ordered set, so
            // viewedMe lists the latest viewer first. Viewing one's own profile is not recorded.
            views.remove(view);
            views.add(view);
        }
        JSONObject d = preferences(viewed, profile(viewed))
                .put("member_mobile", viewed.get("member_mobile"))
                .put("member_email", viewed.get("member_email"))
                .put("member_shortlist_status", String.valueOf(shortlists.contains(new Pair(myId, viewed.id))))
                .put("member_call_status", String.valueOf(unlocks.contains(new Pair(myId, viewed.id))))
                .put("member_chat_status", String.valueOf(chatOpen(myId, viewed.id)));
        return data(d);
    }

    /** One of the profile or preference saves of SECTIONS; only the fields sent are changed. */
    synchronized JSONObject updateSection(String action, Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        List<String> keys = SECTIONS.get(action);
        // Every check runs before any write: a non-numeric DOB or age or height bound refuses the
        // whole save and changes nothing. Numeric fields left out are not checked.
        if (m == null || keys.stream().anyMatch(k -> NUMERIC.contains(k) && p.containsKey(k) && !isLong(p.get(k)))) {
            return result(false);
        }
        for (String key : keys) {
            if (p.containsKey(key)) {
                Lookups.Table table = PREFERENCE_LISTS.get(key);
                // List preferences pass through knownIds: "4, 99" is stored as "4" when 99 is not
                // in the table, and any list containing 0 becomes "" (Any). Other fields are
                // stored as sent.
                m.fields.put(key, table == null ? p.get(key) : knownIds(table, p.get(key)));
            }
        }
        return result(true);
    }

    // ---- member lists, shortlist, unlock ----

    synchronized JSONObject unlockedByMe(Map<String, String> p) throws JSONException {
        return cards(p, unlocks, true);
    }

    synchronized JSONObject unlockedMe(Map<String, String> p) throws JSONException {
        // Pairs whose "to" side is me, so the cards show the members who unlocked me.
        return cards(p, unlocks, false);
    }

    synchronized JSONObject viewedMe(Map<String, String> p) throws JSONException {
        // Cards of the members who viewed me, latest view first.
        return cards(p, views, false);
    }

    /** Toggles whether my_id shortlisted member_id and returns the new state. */
    synchronized JSONObject toggleShortlist(Map<String, String> p) throws JSONException {
        Member me = member(p, "my_id");
        Member other = member(p, "member_id");
        if (me == null || other == null || me == other) {
            return result(false);
        }
        Pair pair = new Pair(me.id, other.id);
        // remove returns true when the pair was there, so its negation is the new state: a present
        // pair is removed and gives "false", an absent one is added and gives "true".
        boolean shortlisted = !shortlists.remove(pair);
        if (shortlisted) {
            shortlists.add(pair);
        }
        return result(true).put("member_shortlist_status", String.valueOf(shortlisted));
    }

    synchronized JSONObject creditPoints(Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        // The balance is returned as a string, e.g. "3".
        return m == null ? result(false) : result(true).put("member_credit_points", String.valueOf(m.creditPoints));
    }

    /** member_id (me) unlocks member_unlocked for one credit point; unlocking again is free. */
    synchronized JSONObject unlock(Map<String, String> p) throws JSONException {
        Member me = member(p, "member_id");
        Member other = member(p, "member_unlocked");
        if (me == null || other == null || me == other) {
            return result(false);
        }
        Pair pair = new Pair(me.id, other.id);
        // A repeat unlock is checked before the balance, so it succeeds even at 0 points and costs
        // nothing.
        if (unlocks.contains(pair)) {
            return result(true);
        }
        // Refusing at zero or below keeps the balance from going negative.
        if (me.creditPoints <= 0) {
            return result(false);
        }
        me.creditPoints--;
        // The pair also opens chat in both directions through chatOpen.
        unlocks.add(pair);
        return result(true);
    }

    // ---- chat ----

    synchronized JSONObject sendChat(Map<String, String> p) throws JSONException {
        Member me = member(p, "my_id");
        Member other = member(p, "member_id");
        String message = arg(p, "chat_message");
        // Refused only for unknown members, a message to oneself or empty text; chatOpen is not
        // consulted.
        if (me == null || other == null || me == other || message.isEmpty()) {
            return result(false);
        }
        // Ids run in sequence across all conversations; the date is the server's local time at
        // sending.
        Chat chat = new Chat(String.valueOf(nextChatId++), me.id, other.id, message,
                LocalDateTime.now().format(MESSAGE_DATE));
        chats.add(chat);
        return result(true).put("message_id", chat.id())
                .put("chat_message", chat.message()).put("message_date", chat.date());
    }

    /** The conversation between my_id and member_id, both directions, newest first. */
    synchronized JSONObject chattings(Map<String, String> p) throws JSONException {
        Member me = member(p, "my_id");
        Member other = member(p, "member_id");
        if (me == null || other == null) {
            return result(false);
        }
        JSONArray items = new JSONArray();
        // newestFirst reverses a copy of the append-ordered list. Each row keeps the sender as
        // member_id and the recipient as member_chatting_with.
        for (Chat c : newestFirst(chats)) {
            if ((c.from().equals(me.id) && c.to().equals(other.id)) || (c.from().equals(other.id) && c.to().equals(me.id))) {
                items.put(new JSONObject().put("chat_id", c.id()).put("member_id", c.from())
                        .put("member_chatting_with", c.to()).put("chat_message", c.message())
                        .put("message_date", c.date()));
            }
        }
        return data(items);
    }

    /** One row per conversation partner of my_id with the last message, newest conversation first. */
    synchronized JSONObject chatSummary(Map<String, String> p) throws JSONException {
        Member me = member(p, "my_id");
        if (me == null) {
            return result(false);
        }
        // Walking newest first, putIfAbsent keeps only each partner's latest message. The map's
        // insertion order then puts the most recent conversation first. Example: chats A→B, C→A,
        // B→A, seen by A, give B (last message B→A), then C.
        Map<String, Chat> lastByPartner = new LinkedHashMap<>();
        for (Chat c : newestFirst(chats)) {
            if (c.from().equals(me.id)) {
                lastByPartner.putIfAbsent(c.to(), c);
            } else if (c.to().equals(me.id)) {
                lastByPartner.putIfAbsent(c.from(), c);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Chat> e : lastByPartner.entrySet()) {
            // The partner is always found, since chats are created only between existing members.
            Member partner = members.get(e.getKey());
            rows.put(new JSONObject().put("member_id", partner.id).put("member_name", partner.get("member_name"))
                    .put("chat_message", e.getValue().message()).put("message_date", e.getValue().date())
                    .put("member_profile_photos", partner.firstPhoto()));
        }
        return data(rows);
    }

    // ---- photos ----

    /** Saves the Base64 JPEG under the media dir as photos/<member id>/<name> and appends it to the photos. */
    synchronized JSONObject addPhoto(Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        if (m == null) {
            return result(false);
        }
        byte[] image;
        try {
            // Lenient: a form decoder may have turned '+' into ' '; line breaks (Base64.DEFAULT) are skipped.
            image = Base64.getMimeDecoder().decode(arg(p, "base64").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return result(false);
        }
        // A missing or empty base64 decodes to zero bytes and is refused.
        if (image.length == 0) {
            return result(false);
        }
        String imageName = arg(p, "image_name");
        // Only a plain name ending in jpg, jpeg or png is kept. Anything else, including names
        // with path separators or extra dots, becomes <current millis>.jpg, so the file stays in
        // the member's folder.
        String base = imageName.matches("[A-Za-z0-9_-]+\\.(jpg|jpeg|png)") ? imageName : System.currentTimeMillis() + ".jpg";
        Path dir = mediaDir.resolve("photos").resolve(m.id);
        String name = base;
        // A clash gets a counter prefix: with a.jpg taken, 1-a.jpg is tried, then 2-a.jpg, until a
        // free name is found.
        for (int n = 1; Files.exists(dir.resolve(name)); n++) {
            name = n + "-" + base;
        }
        try {
            // The member's folder is created on the first photo; an existing folder is fine.
            Files.createDirectories(dir);
            Files.write(dir.resolve(name), image);
        } catch (IOException e) {
            return result(false);
        }
        // The stored path is relative to the media dir and always uses "/"; photoArray and
        // firstPhoto return it as is.
        m.photos.add("photos/" + m.id + "/" + name);
        return result(true);
    }

    synchronized JSONObject photos(Map<String, String> p) throws JSONException {
        Member m = member(p, "member_id");
        return m == null ? result(false) : data(photoArray(m));
    }

    // ---- payment ----

    /**
     * Records the order once per ORDER_ID, then credits the package's points to the first recorded
     * customer at most once, and only when the PaymentStandIn says the order was paid (now, or
     * later through orderPaid). The client's TXN_AMOUNT and transaction_status are ignored.
     */
    synchronized JSONObject addTransaction(Map<String, String> p) throws JSONException {
        Member m = member(p, "CUST_ID");
        String orderId = arg(p, "ORDER_ID");
        // An unknown package gives -1 and refuses the request.
        int points = lookups.packageCreditPoints(arg(p, "package_id"));
        if (m == null || orderId.isEmpty() || points < 0) {
            return result(false);
        }
        // computeIfAbsent keeps the first record, so a repeated ORDER_ID with another CUST_ID or
        // package still credits the first member with the first points.
        Order order = orders.computeIfAbsent(orderId, id -> new Order(m.id, points));
        // Only the PaymentStandIn decides paid. An unpaid order still gets result "true", but with
        // TXN_FAILURE.
        boolean paid = payments.isPaid(orderId);
        if (paid) {
            credit(order);
        }
        return result(true).put("transaction_id", orderId)
                .put("transaction_status", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
    }

    /** The gateway's notice that an order was paid: a recorded order is credited, once. */
    synchronized void orderPaid(String orderId) {
        // A notice for an order not yet recorded is dropped; a later addTransaction still credits
        // it, because isPaid then holds.
        Order order = orders.get(orderId);
        if (order != null) {
            credit(order);
        }
    }

    /**
     * The flag makes the two paths work together: a 50-point order seen paid in both
     * addTransaction and orderPaid adds 50 once.
     */
    private void credit(Order order) {
        if (!order.credited) {
            members.get(order.memberId).creditPoints += order.creditPoints;
            order.credited = true;
        }
    }

    // ---- shapes ----

    /** The 58 PROFILE keys of PROTOCOL §1.3. */
    private JSONObject profile(Member m) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : PROFILE_FIELDS) {
            o.put(key, m.get(key));
        }
        // weightId gives "" outside 41..140, so the details read e.g. "72 Kg" or stay "".
        String weight = weightId(m.get("member_weight"));
        // Kept as null here, unlike the other names, which go through name() and become "".
        String citizenship = lookups.name(Lookups.Table.COUNTRIES, m.get("member_citizenship"));
        // The photo array is put as its JSON text, a string value, not a nested array.
        return o.put("member_profile_photos", photoArray(m).toString())
                .put("member_height_details", heightLabel(m.get("member_height")))
                .put("member_weight", weight)
                .put("member_weight_details", weight.isEmpty() ? "" : weight + " Kg")
                .put("caste_name", name(Lookups.Table.CASTES, m.get("member_caste")))
                .put("country_name", name(Lookups.Table.COUNTRIES, m.get("member_country")))
                .put("state_name", name(Lookups.Table.STATES, m.get("member_state")))
                .put("city_name", name(Lookups.Table.CITIES, m.get("member_city")))
                // JSON null when there is none: the app then shows the country of residence.
                .put("member_citizenship_country", citizenship == null ? JSONObject.NULL : citizenship);
    }

    /** Adds the 27 PREFERENCE keys of PROTOCOL §1.4 to o. */
    private JSONObject preferences(Member m, JSONObject o) throws JSONException {
        for (String key : PREFERENCE_FIELDS) {
            o.put(key, m.get(key));
        }
        // Each list preference becomes the JSON text of {<prefix>_id, <prefix>_name} items,
        // skipping unknown ids; a stored "" gives "[]".
        for (Map.Entry<String, Lookups.Table> e : PREFERENCE_LISTS.entrySet()) {
            o.put(e.getKey(), lookups.named(e.getValue(), m.get(e.getKey())).toString());
        }
        // The default "-1" shows as "Any"; other ids become height labels.
        return o.put("member_pref_height_from_details", prefHeightLabel(m.get("member_pref_height_from")))
                .put("member_pref_height_to_details", prefHeightLabel(m.get("member_pref_height_to")));
    }

    /** The member card of PROTOCOL §1.2, as seen by myId. */
    private JSONObject card(Member m, String myId) throws JSONException {
        // Here member_height is the label, not the id, and caste and places are names, "" for
        // unknown ids.
        return new JSONObject()
                .put("member_id", m.id)
                .put("member_name", m.get("member_name"))
                .put("member_dob", m.get("member_dob"))
                .put("member_height", heightLabel(m.get("member_height")))
                .put("member_education", m.get("member_education"))
                .put("member_occupation", m.get("member_occupation"))
                .put("member_religion", m.get("member_religion"))
                .put("member_caste", name(Lookups.Table.CASTES, m.get("member_caste")))
                .put("member_subcaste", m.get("member_subcaste"))
                .put("city_name", name(Lookups.Table.CITIES, m.get("member_city")))
                .put("state_name", name(Lookups.Table.STATES, m.get("member_state")))
                .put("country_name", name(Lookups.Table.COUNTRIES, m.get("member_country")))
                .put("member_profile_photo", m.firstPhoto())
                .put("member_shortlist_status", String.valueOf(shortlists.contains(new Pair(myId, m.id))))
                .put("member_chat_status", String.valueOf(chatOpen(myId, m.id)));
    }

    /** Cards of the other side of my_id's records, newest first; mine is the "from" side when mineFrom. */
    private JSONObject cards(Map<String, String> p, Set<Pair> records, boolean mineFrom) throws JSONException {
        Member me = member(p, "my_id");
        if (me == null) {
            return result(false);
        }
        JSONArray items = new JSONArray();
        // Newest record first. The card shows the member on the other side: for unlockedMe a pair
        // (X, me) gives X's card.
        for (Pair r : newestFirst(records)) {
            if ((mineFrom ? r.from() : r.to()).equals(me.id)) {
                items.put(card(members.get(mineFrom ? r.to() : r.from()), me.id));
            }
        }
        return data(items);
    }

    private JSONObject loginReply(Member m) throws JSONException {
        // Profile keys plus id and contact fields; unlike myProfile it adds no preference keys.
        return data(profile(m).put("member_id", m.id)
                .put("member_country_code", m.get("member_country_code"))
                .put("member_mobile", m.get("member_mobile"))
                .put("member_email", m.get("member_email")));
    }

    private static JSONArray photoArray(Member m) throws JSONException {
        JSONArray photos = new JSONArray();
        for (String path : m.photos) {
            photos.put(new JSONObject().put("profile_photo", path));
        }
        return photos;
    }

    // ---- helpers ----

    /**
     * Chat is open between two members once either has unlocked the other (the app's own rule for
     * this is not visible; the one who was unlocked can then answer).
     */
    private boolean chatOpen(String a, String b) {
        return unlocks.contains(new Pair(a, b)) || unlocks.contains(new Pair(b, a));
    }

    private Member member(Map<String, String> p, String key) {
        // A missing key reads as "", which no member id equals, so the result is null.
        return members.get(arg(p, key));
    }

    private Member memberWithMobile(String countryCode, String mobile) {
        for (Member m : members.values()) {
            // Both parts must match exactly. Callers pass the code through countryCode, so its "+"
            // is already gone.
            if (m.get("member_country_code").equals(countryCode) && m.get("member_mobile").equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    private String name(Lookups.Table table, String id) throws JSONException {
        String name = lookups.name(table, id);
        return name == null ? "" : name;
    }

    /** The known ids of a comma list as a comma list; "" when the client's "Any" id 0 is among them. */
    private String knownIds(Lookups.Table table, String commaList) throws JSONException {
        Set<String> ids = Replies.ids(commaList);
        List<String> known = new ArrayList<>();
        for (String id : ids) {
            if (lookups.name(table, id) != null) {
                known.add(id);
            }
        }
        // List order is kept and duplicates are dropped. A "0" anywhere wins: "3,0" gives "", and
        // "3, 99" gives "3" when 99 is unknown.
        return ids.contains("0") ? "" : String.join(",", known);
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String countryCode(Map<String, String> p) {
        String code = arg(p, "member_country_code");
        // Only one leading "+" is removed: "+91" gives "91", and "91" stays as it is.
        return code.startsWith("+") ? code.substring(1) : code;
    }

    private static <T> List<T> newestFirst(Iterable<T> oldestFirst) {
        // Works on a copy, so the caller's set or list keeps its order.
        List<T> list = new ArrayList<>();
        oldestFirst.forEach(list::add);
        Collections.reverse(list);
        return list;
    }

    private static boolean isLong(String s) {
        try {
            // parseLong accepts a sign, so "-5" passes, while "" and "12.5" fail.
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Height id k (0..36) is 4 ft + k in: "4 ft", "4 ft 1 in", ... "7 ft"; "" for anything else. */
    private static String heightLabel(String id) {
        // Non-numbers become -1 and fall outside the range.
        int k = intOr(id, -1);
        if (k < 0 || k > 36) {
            return "";
        }
        // k = 17 gives 4 + 1 = 5 ft and 5 in, so "5 ft 5 in"; k = 36 gives "7 ft".
        int feet = 4 + k / 12;
        int inches = k % 12;
        return inches == 0 ? feet + " ft" : feet + " ft " + inches + " in";
    }

    private static String prefHeightLabel(String id) {
        // "-1" is the "Any" bound stored by PREFERENCE_DEFAULTS.
        return id.equals("-1") ? "Any" : heightLabel(id);
    }

    /** Weight ids are 41..140 (kg); the app's "0" (none) and anything else become "". */
    private static String weightId(String id) {
        // Non-numbers read as 0 and, like the app's "0", fall outside 41..140 and give "".
        int kg = intOr(id, 0);
        return kg >= 41 && kg <= 140 ? String.valueOf(kg) : "";
    }
}
