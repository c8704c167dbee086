/*
 * Parses an offerwall response (a JSON array) into item entities and rebuilds them on demand into
 * one flat list split into sections, each led by a header entry that carries the section's item
 * count. makeBody fills the shared offerwallList and must run before makeOfferwallList. removeItem
 * and changeSection edit that same list, so a later makeOfferwallList call reflects their changes.
 * Items are grouped by journeyState, and any section listed in the hidden-sections preference
 * keeps its header but drops its items.
 */
package com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising

import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallJourneyType
import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallSectionType
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.item.OfferwallItemEntity
import com.zenrovel.sdk.cashbutton.core.extension.toIntValue
import com.zenrovel.sdk.cashbutton.core.extension.toStringValue
import com.zenrovel.sdk.cashbutton.core.extension.until
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeSuccess
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

import org.json.JSONArray

class ResOfferwallList : EnvelopeSuccess() {
    /**
     * Raw items in the order they were parsed or re-added; makeOfferwallList reads this list and
     * never replaces it.
     */
    val offerwallList = mutableListOf<OfferwallItemEntity>()

    override fun makeBody(responseValue: String) {
        // Each array element becomes one entity appended to offerwallList; the integer
        // journeyState goes through OfferwallJourneyType.from, which decides the item's section
        // later.
        JSONArray(responseValue).until {
            this.offerwallList.add(
                OfferwallItemEntity(
                    advertiseID = it.toStringValue("advertiseID"),
                    productID = it.toStringValue("productID"),
                    title = it.toStringValue("title"),
                    iconUrl = it.toStringValue("iconUrl"),
                    state = it.toIntValue("state"),
                    userGuide = it.toStringValue("userGuide"),
                    actionName = it.toStringValue("actionName"),
                    reward = it.toIntValue("reward"),
                    packageName = it.toStringValue("packageName"),
                    journeyState = OfferwallJourneyType.from(it.toIntValue("journeyState")),
                )
            )
        }
    }

    fun makeOfferwallList(): ArrayList<OfferwallItemEntity> {
        // Section codes the user has hidden, matched against sectionCode.value.
        val removeSectionCodes = PrefRepository.Offerwall.hiddenSections
        val offerwallList = arrayListOf<OfferwallItemEntity>()
        val inProgress = arrayListOf<OfferwallItemEntity>()
        val canParticipateFirst = arrayListOf<OfferwallItemEntity>()
        val canParticipateSecond = arrayListOf<OfferwallItemEntity>()
        val canParticipateThird = arrayListOf<OfferwallItemEntity>()
        val canParticipateETC = arrayListOf<OfferwallItemEntity>()
        val completeAndNotParticipate = arrayListOf<OfferwallItemEntity>()
        // Appends an item to a section container and keeps the header at index 0 up to date. For
        // example, the first PARTICIPATE item adds a header named with "(0)", then the item, then
        // raises the header count to 1 and renames it with "(1)".
        val addSection: ((ArrayList<OfferwallItemEntity>, OfferwallItemEntity, OfferwallSectionType, String) -> Unit) =
            { container, item, sectionCode, sectionName ->
                try {
                    // The header is created only when the first item arrives, so a section with no
                    // items adds nothing to the result.
                    if (container.count() == 0) {
                        // 섹션 헤더
                        container.add(
                            OfferwallItemEntity(
                                sectionCode = sectionCode,
                                sectionName = "$sectionName(0)"
                            )
                        )
                    }
                    // A hidden section's item is left out, but the header is still added and still
                    // counted, so the header can show, for example, "(3)" above no items.
                    if (!removeSectionCodes.contains(sectionCode.value)) {
                        // 하단 섹션 항목들 ...
                        item.sectionCode = sectionCode
                        container.add(item)
                    }
                    // 헤더를 찾아서 합계 카운팅
                    val offerwallCounter = container[0]
                    // container[0] is always the header, because the check above adds it before
                    // any item.
                    val newCount = offerwallCounter.sectionOfferwallCount + 1
                    offerwallCounter.sectionOfferwallCount = newCount
                    offerwallCounter.sectionName = "$sectionName($newCount)"
                } catch (e: Exception) {
                    LogTracer.e { "ResOfferwallList -> makeOfferwallList -> addItem -> Exception -> ${e.message}" }
                }
            }
        // Inside each section, items keep their order from offerwallList. Headers are new objects
        // on every call, while the items themselves are reused.
        this.offerwallList.forEach { item ->
            when (item.journeyState) {
                /** 오퍼월 - 참여중인 항목 */
                OfferwallJourneyType.PARTICIPATE,
                OfferwallJourneyType.COMPLETED_NOT_REWARDED -> {
                    addSection(inProgress, item, OfferwallSectionType.SECTION_PARTICIPATE, "참여중")
                }
                /** 오퍼월 - 적립완료 및 참여 불가 항목 */
                OfferwallJourneyType.COMPLETED_REWARDED,
                OfferwallJourneyType.COMPLETED_FAILED -> {
                    addSection(completeAndNotParticipate, item, OfferwallSectionType.SECTION_COMPLETED, "적립완료 및 참여 불가")
                }
                /** 오퍼월 - 참여가능 항목 */
                else -> {
                    addSection(canParticipateFirst, item, OfferwallSectionType.SECTION_FIRST, "참여가능")
                }
            }
        }
        // The order of these appends sets the final order: in-progress, then the participable
        // groups, then completed or unavailable. Each group carries its own header.
        offerwallList.addAll(inProgress)
        LogTracer.i { "ResOfferwallList-> makeOfferwallList-> migrated inprogress ${offerwallList.size}" }
        offerwallList.addAll(canParticipateFirst)
        LogTracer.i { "ResOfferwallList-> makeOfferwallList-> migrated first add ${canParticipateFirst.size} total ${offerwallList.size}" }
        offerwallList.addAll(canParticipateSecond)
        LogTracer.i { "ResOfferwallList-> makeOfferwallList-> migrated second add ${canParticipateSecond.size} ${offerwallList.size}" }
        offerwallList.addAll(canParticipateThird)
        LogTracer.i { "ResOfferwallList-> makeOfferwallList-> migrated third add ${canParticipateThird.size} ${offerwallList.size}" }
        offerwallList.addAll(canParticipateETC)
        LogTracer.i { "ResOfferwallList-> makeOfferwallList-> migrated etc add ${canParticipateETC.size} ${offerwallList.size}" }
        offerwallList.addAll(completeAndNotParticipate)
        LogTracer.i { "ResOfferwallList-> makeOfferwallList-> migrated end add ${completeAndNotParticipate.size} ${offerwallList.size}" }
        return offerwallList
    }

    private fun isFirstSection(productID: String): Boolean =
        productID.equals("CPI", ignoreCase = true) ||
            productID.equals("CPIF", ignoreCase = true) ||
            productID.equals("CPFL", ignoreCase = true) ||
            productID.equals("CPC", ignoreCase = true) ||
            productID.equals("CPV", ignoreCase = true)

    private fun isSecondSection(productID: String): Boolean =
        productID.equals("CPE", ignoreCase = true) ||
            productID.equals("CPYS", ignoreCase = true) ||
            productID.equals("CPNS", ignoreCase = true) ||
            productID.equals("CPNB", ignoreCase = true) ||
            productID.equals("CPNC", ignoreCase = true) ||
            productID.equals("CPKP", ignoreCase = true)

    /**
     * Removes the first entity equal to the argument; the next makeOfferwallList call no longer
     * includes it.
     */
    fun removeItem(entity: OfferwallItemEntity) {
        this.offerwallList.remove(entity)
    }

    fun changeSection(entity: OfferwallItemEntity, journeyType: OfferwallJourneyType) {
        // Does nothing for an entity that isn't in the list.
        if (this.offerwallList.contains(entity)) {
            this.offerwallList.remove(entity)
            entity.journeyState = journeyType
            // Re-adding at the end places the entity last in its new section the next time the
            // list is rebuilt.
            this.offerwallList.add(entity)
        }
    }
}
