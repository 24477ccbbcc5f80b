package com.obvalin.retrofit2

/**
 * The error handed to [ResponseResolver] failure handlers, under the name the resolvers import.
 */
typealias APIError = com.obvalin.retrofit2.model.APIError<*>
