package com.zenrovel.sdk.cashbutton.core.entity.banking

/** What the withdraw wizard has gathered so far. */
class BankingTransferEntity {
    var bankCode: String = ""
    var bankName: String = ""
    var bankIcon: String = ""
    var accountNumber: String = ""
    var accountName: String = ""
    var won: Int = 0
    var cash: Int = 0
}
