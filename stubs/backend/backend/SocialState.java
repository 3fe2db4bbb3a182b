package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stub server's social sign-in and feedback state: the social identities ("facebook/<token>",
 * "linkedin/<token>", "twitter/<token>") joined to users, the sessions of sign-ups that still wait
 * for social-finalize, and the feedback survey's answers. Held by StubState.social and used under
 * StubState's lock like the rest of it.
 */
public class SocialState {

    /** How long a user is a member before the feedback survey is asked. */
    static final long SURVEY_AFTER_MS = 14L * 24 * 60 * 60 * 1000;

    public static class Answer {
        public final String id;
        public final String userId;
        public int score;
        public String comment;

        Answer(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> userIdsByIdentity = new HashMap<>();
    /** Twitter's OAuth 1 secret of each twitter identity. */
    private final Map<String, String> secretsByIdentity = new HashMap<>();
    /** {identity, Twitter secret or null} of each session waiting for social-finalize. */
    private final Map<String, String[]> pendingIdentitiesBySession = new HashMap<>();
    private final List<Answer> answers = new ArrayList<>();
    private final Set<String> surveyDismissedBy = new HashSet<>();
    /** When each user first asked for their prefs: the start of their membership, as seen here. */
    public final Map<String, Long> firstSeen = new HashMap<>();

    public synchronized String userIdOf(String identity) {
        return userIdsByIdentity.get(identity);
    }

    synchronized void link(String identity, String secret, String userId) {
        userIdsByIdentity.put(identity, userId);
        if (secret != null) {
            secretsByIdentity.put(identity, secret);
        }
    }

    synchronized String secretOf(String identity) {
        return secretsByIdentity.get(identity);
    }

    /** Returns the id of a new session that is tied to the identity until social-finalize. */
    synchronized String openPendingSession(String identity, String secret) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sessionId = new StringBuilder();
        for (byte b : bytes) {
            sessionId.append(String.format("%02x", b));
        }
        pendingIdentitiesBySession.put(sessionId.toString(), new String[] {identity, secret});
        return sessionId.toString();
    }

    /** The newest pending session among the ids, or null. */
    synchronized String pendingSession(List<String> sessionIds) {
        String found = null;
        for (String sessionId : sessionIds) {
            if (pendingIdentitiesBySession.containsKey(sessionId)) {
                found = sessionId;
            }
        }
        return found;
    }

    synchronized String[] finishPendingSession(String sessionId) {
        return pendingIdentitiesBySession.remove(sessionId);
    }

    /** The answer with this id if it is the user's, otherwise a new one. */
    synchronized Answer answer(String answerId, String userId) {
        for (Answer answer : answers) {
            if (answer.id.equals(answerId) && answer.userId.equals(userId)) {
                return answer;
            }
        }
        Answer answer = new Answer(Integer.toString(answers.size() + 1), userId);
        answers.add(answer);
        return answer;
    }

    public synchronized List<Answer> answers() {
        return new ArrayList<>(answers);
    }

    synchronized void dismissSurvey(String userId) {
        surveyDismissedBy.add(userId);
    }

    public synchronized boolean surveyDismissedBy(String userId) {
        return surveyDismissedBy.contains(userId);
    }

    /** Asked once a user has been a member SURVEY_AFTER_MS, until they answer or dismiss it. */
    synchronized boolean surveyDue(String userId, long now) {
        Long since = firstSeen.get(userId);
        if (since == null) {
            firstSeen.put(userId, now);
            since = now;
        }
        if (now - since < SURVEY_AFTER_MS || surveyDismissedBy.contains(userId)) {
            return false;
        }
        for (Answer answer : answers) {
            if (answer.userId.equals(userId)) {
                return false;
            }
        }
        return true;
    }
}
