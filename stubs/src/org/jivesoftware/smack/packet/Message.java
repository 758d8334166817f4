// Shadow of Smack 3.2.1's Message (replaces the jar's class, same public API), written for the fork the
// app was written for: the message element and each body carry their XML attributes (attributes).
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {
	public final Attributes attributes = new Attributes();

	private Type type = Type.normal;
	private String thread;
	private String language;
	private final Set<Subject> subjects = new HashSet<Subject>();
	private final Set<Body> bodies = new HashSet<Body>();

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		setTo(to);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		if (type == null) {
			throw new IllegalArgumentException("Type cannot be null.");
		}
		this.type = type;
	}

	public String getSubject() {
		return getSubject(null);
	}

	public String getSubject(String language) {
		Subject subject = getMessageSubject(language);
		return subject == null ? null : subject.subject;
	}

	private Subject getMessageSubject(String language) {
		language = determineLanguage(language);
		for (Subject subject : subjects) {
			if (language.equals(subject.language)) {
				return subject;
			}
		}
		return null;
	}

	public Collection<Subject> getSubjects() {
		return Collections.unmodifiableCollection(subjects);
	}

	public void setSubject(String subject) {
		if (subject == null) {
			removeSubject("");
			return;
		}
		addSubject(null, subject);
	}

	public Subject addSubject(String language, String subject) {
		language = determineLanguage(language);
		Subject messageSubject = new Subject(language, subject);
		subjects.remove(getMessageSubject(language));
		subjects.add(messageSubject);
		return messageSubject;
	}

	public boolean removeSubject(String language) {
		Subject subject = getMessageSubject(language);
		return subject != null && subjects.remove(subject);
	}

	public boolean removeSubject(Subject subject) {
		return subjects.remove(subject);
	}

	public Collection<String> getSubjectLanguages() {
		Subject defaultSubject = getMessageSubject(null);
		List<String> languages = new ArrayList<String>();
		for (Subject subject : subjects) {
			if (!subject.equals(defaultSubject)) {
				languages.add(subject.language);
			}
		}
		return Collections.unmodifiableCollection(languages);
	}

	public String getBody() {
		return getBody(null);
	}

	public String getBody(String language) {
		Body body = getMessageBody(language);
		return body == null ? null : body.message;
	}

	private Body getMessageBody(String language) {
		language = determineLanguage(language);
		for (Body body : bodies) {
			if (language.equals(body.language)) {
				return body;
			}
		}
		return null;
	}

	public Collection<Body> getBodies() {
		return Collections.unmodifiableCollection(bodies);
	}

	public void setBody(String body) {
		if (body == null) {
			removeBody("");
			return;
		}
		addBody(null, body);
	}

	public Body addBody(String language, String body) {
		language = determineLanguage(language);
		Body messageBody = new Body(language, body);
		bodies.remove(getMessageBody(language));
		bodies.add(messageBody);
		return messageBody;
	}

	public boolean removeBody(String language) {
		Body body = getMessageBody(language);
		return body != null && bodies.remove(body);
	}

	public boolean removeBody(Body body) {
		return bodies.remove(body);
	}

	public Collection<String> getBodyLanguages() {
		Body defaultBody = getMessageBody(null);
		List<String> languages = new ArrayList<String>();
		for (Body body : bodies) {
			if (!body.equals(defaultBody)) {
				languages.add(body.language);
			}
		}
		return Collections.unmodifiableCollection(languages);
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/** An empty language means this message's language, or the default one. */
	private String determineLanguage(String language) {
		language = "".equals(language) ? null : language;
		if (language == null && this.language != null) {
			return this.language;
		}
		return language == null ? getDefaultLanguage() : language;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<message");
		if (getXmlns() != null) {
			buf.append(" xmlns=\"").append(getXmlns()).append('"');
		}
		if (language != null) {
			buf.append(" xml:lang=\"").append(language).append('"');
		}
		if (getPacketID() != null) {
			buf.append(" id=\"").append(getPacketID()).append('"');
		}
		if (getTo() != null) {
			buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append('"');
		}
		if (getFrom() != null) {
			buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append('"');
		}
		if (type != Type.normal) {
			buf.append(" type=\"").append(type).append('"');
		}
		buf.append('>');
		String messageLanguage = determineLanguage(null);
		for (Subject subject : subjects) {
			buf.append("<subject");
			if (!subject.language.equals(messageLanguage)) {
				buf.append(" xml:lang=\"").append(subject.language).append('"');
			}
			buf.append('>').append(StringUtils.escapeForXML(subject.subject)).append("</subject>");
		}
		for (Body body : bodies) {
			buf.append("<body");
			if (!body.language.equals(messageLanguage)) {
				buf.append(" xml:lang=\"").append(body.language).append('"');
			}
			buf.append('>').append(StringUtils.escapeForXML(body.message)).append("</body>");
		}
		if (thread != null) {
			buf.append("<thread>").append(thread).append("</thread>");
		}
		if (type == Type.error && getError() != null) {
			buf.append(getError().toXML());
		}
		buf.append(getExtensionsXML());
		buf.append("</message>");
		return buf.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Message) || !super.equals(o)) {
			return false;
		}
		Message m = (Message) o;
		return bodies.equals(m.bodies) && subjects.equals(m.subjects) && type == m.type
				&& (language == null ? m.language == null : language.equals(m.language))
				&& (thread == null ? m.thread == null : thread.equals(m.thread));
	}

	@Override
	public int hashCode() {
		int result = type.hashCode();
		result = 31 * result + subjects.hashCode();
		result = 31 * result + bodies.hashCode();
		result = 31 * result + (thread != null ? thread.hashCode() : 0);
		result = 31 * result + (language != null ? language.hashCode() : 0);
		return result;
	}

	public static class Subject {
		private final String subject;
		private final String language;

		Subject(String language, String subject) {
			if (language == null || subject == null) {
				throw new NullPointerException("Language and subject cannot be null.");
			}
			this.language = language;
			this.subject = subject;
		}

		public String getLanguage() {
			return language;
		}

		public String getSubject() {
			return subject;
		}

		@Override
		public int hashCode() {
			return 31 * language.hashCode() + subject.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Subject && language.equals(((Subject) o).language) && subject.equals(((Subject) o).subject);
		}
	}

	public static class Body {
		public final Attributes attributes = new Attributes();
		private final String message;
		private final String language;

		Body(String language, String message) {
			if (language == null || message == null) {
				throw new NullPointerException("Language and message cannot be null.");
			}
			this.language = language;
			this.message = message;
		}

		public String getLanguage() {
			return language;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public int hashCode() {
			return 31 * language.hashCode() + message.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Body && language.equals(((Body) o).language) && message.equals(((Body) o).message);
		}
	}

	public enum Type {
		normal, chat, groupchat, headline, error;

		public static Type fromString(String name) {
			try {
				return Type.valueOf(name);
			} catch (Exception e) {
				return normal;
			}
		}
	}
}
