package api;

import api.ApiContract;

/**
 * Adds nothing to the contract; every member comes from its defaults.
 */
public class NoOpApi implements ApiContract {
}
