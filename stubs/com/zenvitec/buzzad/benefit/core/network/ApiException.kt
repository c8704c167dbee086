// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a failed call to the ad server.
package com.zenvitec.buzzad.benefit.core.network

class ApiException : Exception {
    enum class ErrorType { SERVER_ERROR }

    val errorType: ErrorType?

    constructor(message: String) : super(message) { errorType = null }
    constructor(errorType: ErrorType) : super(errorType.name) { this.errorType = errorType }
}
