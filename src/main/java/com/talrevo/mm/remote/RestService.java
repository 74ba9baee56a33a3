package com.talrevo.mm.remote;

import com.talrevo.mm.app.Env;

/**
 * Common base of the REST service classes: the address of the REST server, which the
 * services join with the path of each call (REST_SERVER + "user/userInfo").
 * <p>
 * The value is worked out once, when the first service is used, from the environment setting
 * of {@link Env} (test environment: the server on this machine at the configured port;
 * production: the production host). It ends with "/".
 */
public interface RestService {

	String REST_SERVER = Env.getRestServer();
}
