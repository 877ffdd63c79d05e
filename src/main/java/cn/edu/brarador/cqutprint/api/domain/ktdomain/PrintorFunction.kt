/*
 * Groups the colour, paper type and print type options as lists.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PrintorFunction(
    var color:List<Color>,
    var paper_type:List<PaperType>,
    var print_type:List<PrintType>
)
