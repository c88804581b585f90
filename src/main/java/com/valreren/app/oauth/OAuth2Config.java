/*
 * Holds the immutable settings for one token request: credentials, site, grant type, scope and the
 * optional attendee and other-service fields. A config is made only through the nested
 * OAuth2ConfigBuilder, whose constructors take the required values. Grant type and scope are set
 * afterwards by chained calls, and build copies everything into a new OAuth2Config.
 * getTokenEndPointUrl derives the token URL from site.
 */
package com.valreren.app.oauth;

public class OAuth2Config {
	private final String username;
	private final String password;
	private final String clientId;
	private final String clientSecret;
	private final String site;
	private final String scope;
	private final String grantType;
	private final String attendeeId;
	private final String otherServiceType;
	private final String otherServiceHash;
	private final String globalPassword;

	/**
	 * The constructor is private, so build is the only way to get an instance, and every field is
	 * copied once from the builder.
	 */
	private OAuth2Config(final OAuth2ConfigBuilder builder) {
		this.username = builder.username;
		this.password = builder.password;
		this.clientId = builder.clientId;
		this.clientSecret = builder.clientSecret;
		this.site = builder.site;
		this.scope = builder.scope;
		this.grantType = builder.grantType;
		this.attendeeId = builder.attendeeId;
		this.otherServiceType = builder.otherServiceType;
		this.otherServiceHash = builder.otherServiceHash;
		this.globalPassword = builder.globalPassword;
	}

	public String getAttendeeId() {
		return attendeeId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getGlobalPassword() {
		return globalPassword;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getOtherServiceHash() {
		return otherServiceHash;
	}

	public String getOtherServiceType() {
		return otherServiceType;
	}

	public String getPassword() {
		return password;
	}

	public String getScope() {
		return scope;
	}

	public String getSite() {
		return site;
	}

	/**
	 * The path is appended with no separator check, so a site value S gives S + "/oauth/v2/token".
	 * A site that ends in a slash produces a double slash.
	 */
	public String getTokenEndPointUrl() {
			return site + "/oauth/v2/token";
		}

	public String getUsername() {
		return username;
	}

	/**
	 * Grant type and scope start as null and stay null unless their setters are called before
	 * build.
	 */
	public static class OAuth2ConfigBuilder {
		private String grantType;
		private String scope;
		private String username;
		private String password;
		private String clientId;
		private String clientSecret;
		private String site;
		private String attendeeId;
		private String otherServiceType;
		private String otherServiceHash;
		private String globalPassword;

		public OAuth2ConfigBuilder(final String username, final String password,
								   final String clientId, final String clientSecret,
								   final String site,String globalPassword){
			// The shorter constructor leaves attendeeId, otherServiceType and otherServiceHash
			// null, which is what the password and client-credentials flows need.
			this(username, password, clientId, clientSecret, site, globalPassword, null, null, null);
		}

		public OAuth2ConfigBuilder(final String username, final String password,
								   final String clientId, final String clientSecret,
								   final String site,
								   final String globalPassword,
								   final String attendeeId,
								   final String otherServiceType,
								   final String otherServiceHash){
			this.username = username;
			this.password = password;
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.site = site;
			this.attendeeId = attendeeId;
			this.otherServiceType = otherServiceType;
			this.otherServiceHash = otherServiceHash;
			this.globalPassword = globalPassword;
		}

		/**
		 * Each call makes a new config from the builder's current values, so later setter calls do
		 * not change a config that was already built.
		 */
		public OAuth2Config build() {
			return new OAuth2Config(this);
		}

		/**
		 * Returns the same builder so calls can be chained, and a second call overwrites the first
		 * value.
		 */
		public OAuth2ConfigBuilder grantType(final String grantType){
			this.grantType = grantType;
			return this;
		}

		public OAuth2ConfigBuilder scope(final String scope){
			this.scope = scope;
			return this;
		}

	}

}
