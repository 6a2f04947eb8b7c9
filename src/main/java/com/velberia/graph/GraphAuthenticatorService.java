package com.velberia.graph;

import com.velberia.email.service.AuthenticatorService;

/**
 * Inherits all behaviour from AuthenticatorService unchanged.
 */
public class GraphAuthenticatorService extends AuthenticatorService {
}
